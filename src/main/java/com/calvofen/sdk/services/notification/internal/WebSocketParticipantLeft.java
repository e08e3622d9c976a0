package com.calvofen.sdk.services.notification.internal;

import static com.calvofen.sdk.json.EventNames.PARTICIPANT_LEFT_NOTIFICATION;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.push.center.subscription.event.BaseNotificationEvent;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(PARTICIPANT_LEFT_NOTIFICATION)
public class WebSocketParticipantLeft extends Event implements BaseNotificationEvent {
    public String conferenceId;
    public String conferenceAlias;
    public String participantId;

    public WebSocketParticipantLeft to() {
        return this;
    }

    @Override
    public String getType() {
        return PARTICIPANT_LEFT_NOTIFICATION;
    }
}
