/*
 * Active-speaker event read from JSON that holds only a conference id and speaker id strings;
 * unknown properties are dropped and getType repeats the JsonTypeName value.
 */
package com.calvofen.sdk.events.websocket;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ActiveSpeakerChangeEvent")
public class InternalActiveSpeakerChangeEvent extends Event {

    public String conferenceId;

    public List<String> activeSpeakers;

    @Override
    public String getType() {
        return "ActiveSpeakerChangeEvent";
    }
}
