/*
 * Jackson-mapped QUALITY_UPDATED event with no fields; unknown JSON fields are ignored, and
 * getType returns the constant that names the type.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.QUALITY_UPDATED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(QUALITY_UPDATED)
public class QualityUpdated extends Event {
    @Override
    public String getType() {
        return QUALITY_UPDATED;
    }
}
