package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An ICE candidate in an offer or answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferCandidate {
    public String sdpMid;
    /**
     * A primitive int, so a missing index reads as 0, never null.
     */
    public int sdpMLineIndex;
    public String sdp;
}
