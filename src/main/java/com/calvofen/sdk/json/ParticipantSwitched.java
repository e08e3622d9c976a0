/*
 * Jackson-mapped PARTICIPANT_SWITCH event with no fields; unknown JSON fields are ignored, and
 * getType returns the type-name constant.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.PARTICIPANT_SWITCH;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(PARTICIPANT_SWITCH)
public class ParticipantSwitched extends Event {
    @Override
    public String getType() {
        return PARTICIPANT_SWITCH;
    }
}
