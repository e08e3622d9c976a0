package com.calvofen.sdk.media.peer;

/**
 * Told of the message a peer operation waited for, or of null when the wait timed out.
 */
public interface PendingPeerCallback {
    /**
     * The message is null on timeout, so implementations must check before use.
     */
    void onMessage(SdpMessage message);
}
