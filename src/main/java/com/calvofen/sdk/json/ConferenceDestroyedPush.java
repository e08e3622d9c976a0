/*
 * Jackson-mapped CONFERENCE_DESTROYED event with no fields; unknown JSON fields are ignored, and
 * getType returns the constant used as its type name.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.CONFERENCE_DESTROYED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(CONFERENCE_DESTROYED)
public class ConferenceDestroyedPush extends Event {
    @Override
    public String getType() {
        return CONFERENCE_DESTROYED;
    }
}
