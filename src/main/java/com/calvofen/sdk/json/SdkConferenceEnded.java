/*
 * Jackson-mapped SDK_CONFERENCE_ENDED event with no fields; unknown JSON fields are ignored, and
 * getType returns the constant used as its type name.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.SDK_CONFERENCE_ENDED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(SDK_CONFERENCE_ENDED)
public class SdkConferenceEnded extends Event {
    @Override
    public String getType() {
        return SDK_CONFERENCE_ENDED;
    }
}
