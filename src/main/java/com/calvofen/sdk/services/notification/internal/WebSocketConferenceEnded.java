package com.calvofen.sdk.services.notification.internal;

import static com.calvofen.sdk.json.EventNames.CONFERENCE_ENDED_NOTIFICATION;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(CONFERENCE_ENDED_NOTIFICATION)
public class WebSocketConferenceEnded extends Event {
    @Override
    public String getType() {
        return CONFERENCE_ENDED_NOTIFICATION;
    }
}
