package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.models.v1.OfferCandidate;
import com.calvofen.sdk.models.v1.OfferDescription;

import java.util.List;

/**
 * The server's new offer for a participant's peer connection after a media change.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaResponse {
    /**
     * Unlike the Event classes it has no type name; unknown JSON fields are ignored.
     */
    public String participantId;
    public OfferDescription description;
    public List<OfferCandidate> candidates;
    public String state;
}
