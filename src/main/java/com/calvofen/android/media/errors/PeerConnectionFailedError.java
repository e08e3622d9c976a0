/*
 * A plain checked exception, outside the MediaEngineException family, with a message.
 */
package com.calvofen.android.media.errors;

public class PeerConnectionFailedError extends Exception {
    public PeerConnectionFailedError(String detailMessage) {
        super(detailMessage);
    }
}
