/*
 * Jackson reads and writes these constants by the names given in JsonProperty, not by the enum
 * names.
 */
package com.calvofen.sdk.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum  VideoForwardingStrategy {

    @JsonProperty("lastSpeakerStrategy")
    LAST_SPEAKER,
    @JsonProperty("closestUserStrategy")
    CLOSEST_USER,

}
