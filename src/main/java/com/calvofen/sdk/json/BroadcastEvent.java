/*
 * Jackson-mapped BROADCAST_EVENT carrying a message string; other fields are ignored, and getType
 * returns the constant that also names the JSON type.
 */
package com.calvofen.sdk.json;

import static com.calvofen.sdk.json.EventNames.BROADCAST_EVENT;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(BROADCAST_EVENT)
public class BroadcastEvent extends Event {
    public String message;

    @Override
    public String getType() {
        return BROADCAST_EVENT;
    }
}
