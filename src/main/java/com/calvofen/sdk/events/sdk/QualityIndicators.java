/*
 * Jackson-mapped QUALITY_INDICATORS event holding one mean opinion score; unknown JSON fields are
 * ignored, and getType returns the same constant that names the JSON type.
 */
package com.calvofen.sdk.events.sdk;

import static com.calvofen.sdk.json.EventNames.QUALITY_INDICATORS;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;

/**
 * The call quality, as a mean opinion score.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(QUALITY_INDICATORS)
public class QualityIndicators extends Event {
    public float mos;

    /**
     * Lets Jackson create the object empty and then fill mos.
     */
    public QualityIndicators() {
    }

    public QualityIndicators(float mos) {
        this.mos = mos;
    }

    @Override
    public String getType() {
        return QUALITY_INDICATORS;
    }
}
