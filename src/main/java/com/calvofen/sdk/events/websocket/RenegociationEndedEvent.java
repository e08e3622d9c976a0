/*
 * Jackson-mapped RENEGOCIATION_ENDED event with no fields of its own; unknown JSON fields are
 * ignored, and getType returns the constant used as its type name.
 */
package com.calvofen.sdk.events.websocket;

import static com.calvofen.sdk.json.EventNames.RENEGOCIATION_ENDED;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(RENEGOCIATION_ENDED)
public class RenegociationEndedEvent extends Event {
    @Override
    public String getType() {
        return RENEGOCIATION_ENDED;
    }
}
