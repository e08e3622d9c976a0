package com.calvofen.android.media;

/**
 * An ICE candidate of a peer connection.
 */
public class SdpCandidate {
    public String sdpMid;
    /**
     * Index of the media line in the description this candidate belongs to.
     */
    public int sdpMLineIndex;
    public String sdp;

    public SdpCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
