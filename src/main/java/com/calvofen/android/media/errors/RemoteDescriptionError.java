/*
 * A MediaEngineException subtype carrying only a detail message, for remote descriptions.
 */
package com.calvofen.android.media.errors;

public class RemoteDescriptionError extends MediaEngineException {
    public RemoteDescriptionError(String detailMessage) {
        super(detailMessage);
    }
}
