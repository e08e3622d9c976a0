/*
 * Jackson-mapped OWN_USER_SWITCH event with no fields; unknown JSON fields are ignored, and
 * getType returns the constant used as its type name.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.OWN_USER_SWITCH;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(OWN_USER_SWITCH)
public class OwnConferenceParticipantSwitch extends Event {
    @Override
    public String getType() {
        return OWN_USER_SWITCH;
    }
}
