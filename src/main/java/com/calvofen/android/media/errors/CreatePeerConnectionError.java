/*
 * A MediaEngineException subtype carrying only a detail message, for peer-connection creation.
 */
package com.calvofen.android.media.errors;

public class CreatePeerConnectionError extends MediaEngineException {
    public CreatePeerConnectionError(String detailMessage) {
        super(detailMessage);
    }
}
