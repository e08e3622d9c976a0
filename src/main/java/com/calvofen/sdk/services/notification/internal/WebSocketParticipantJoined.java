package com.calvofen.sdk.services.notification.internal;

import static com.calvofen.sdk.json.EventNames.PARTICIPANT_JOINED_NOTIFICATION;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(PARTICIPANT_JOINED_NOTIFICATION)
public class WebSocketParticipantJoined extends Event {
    @Override
    public String getType() {
        return PARTICIPANT_JOINED_NOTIFICATION;
    }
}
