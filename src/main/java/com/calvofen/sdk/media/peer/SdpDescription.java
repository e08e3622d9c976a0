package com.calvofen.sdk.media.peer;

/**
 * A session description: its type ("offer" or "answer") and SDP.
 */
public class SdpDescription {
    /**
     * Public and mutable; nothing checks that type is "offer" or "answer".
     */
    public String type;
    public String sdp;

    public SdpDescription(String type, String sdp) {
        this.type = type;
        this.sdp = sdp;
    }
}
