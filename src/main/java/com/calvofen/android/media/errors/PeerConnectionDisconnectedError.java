/*
 * A checked exception, not a MediaEngineException, carrying only a detail message.
 */
package com.calvofen.android.media.errors;

public class PeerConnectionDisconnectedError extends Exception {
    public PeerConnectionDisconnectedError(String detailMessage) {
        super(detailMessage);
    }
}
