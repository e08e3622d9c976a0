/*
 * Holds one offer as a type, an SDP text and an id in public fields, which Jackson fills through
 * the no-argument constructor while ignoring unknown properties.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferDescription {

    public OfferDescription() {

    }

    public OfferDescription(String type, String sdp, String oid) {
        this.type = type;
        this.sdp = sdp;
        this.oid = oid;
    }

    public String type;
    public String sdp;
    public String oid;
}
