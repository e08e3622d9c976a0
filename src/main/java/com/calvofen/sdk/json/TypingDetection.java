/*
 * Jackson-mapped TYPING_DETECTION event with no fields; unknown JSON fields are ignored, and
 * getType returns the constant that names the type.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.TYPING_DETECTION;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(TYPING_DETECTION)
public class TypingDetection extends Event {
    @Override
    public String getType() {
        return TYPING_DETECTION;
    }
}
