package com.calvofen.sdk.services.notification.internal;

import static com.calvofen.sdk.json.EventNames.ACTIVE_PARTICIPANTS;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.push.center.subscription.event.BaseNotificationEvent;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(ACTIVE_PARTICIPANTS)
public class WebSocketConferenceActiveParticipants extends Event implements BaseNotificationEvent {
    public String conferenceId;
    public String conferenceAlias;
    public java.util.List<String> participants;

    public WebSocketConferenceActiveParticipants to() {
        return this;
    }

    @Override
    public String getType() {
        return ACTIVE_PARTICIPANTS;
    }
}
