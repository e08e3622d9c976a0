package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.OFFER_CREATED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(OFFER_CREATED)
public class OfferCreated extends Event {
    @Override
    public String getType() {
        return OFFER_CREATED;
    }
}
