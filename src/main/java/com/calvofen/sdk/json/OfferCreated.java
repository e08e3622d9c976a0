package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.OFFER_CREATED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.models.v1.OfferCandidate;
import com.calvofen.sdk.models.v1.OfferDescription;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(OFFER_CREATED)
public class OfferCreated extends Event {
    public String conferenceId;
    /** The participant whose peer connection the offer is for. */
    public String userId;
    public OfferDescription description;
    /**
     * Null when the JSON has no candidates key, because Jackson leaves missing fields unset.
     */
    public List<OfferCandidate> candidates;
    /** "default", or "close" to end the peer connection. */
    public String state;

    @Override
    public String getType() {
        // Same constant as @JsonTypeName, so the type and the JSON name agree.
        return OFFER_CREATED;
    }
}
