package com.calvofen.sdk.services.media;

/**
 * Sees the local SDP before it is sent, to adapt the video settings.
 */
public interface VideoAdapter {
    /**
     * Java strings are immutable, so this call cannot alter the SDP passed in.
     */
    void updateSDP(String sdp);
}
