/*
 * Jackson-mapped CONFERENCE_ENDED event with no fields; unknown JSON fields are ignored, and
 * getType returns the constant that names the type.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.CONFERENCE_ENDED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(CONFERENCE_ENDED)
public class ConferenceEnded extends Event {
    @Override
    public String getType() {
        return CONFERENCE_ENDED;
    }
}
