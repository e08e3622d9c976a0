/*
 * Jackson-mapped websocket message for a conference that ended; to() copies its id and alias into
 * a ConferenceEndedNotificationEvent.
 */
package com.calvofen.sdk.services.notification.internal;

import static com.calvofen.sdk.json.EventNames.CONFERENCE_ENDED_NOTIFICATION;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.push.center.subscription.event.ConferenceEndedNotificationEvent;

/**
 * Unknown JSON fields are ignored, and the type name matches what getType returns, so reading and
 * reporting use one event name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(CONFERENCE_ENDED_NOTIFICATION)
public class WebSocketConferenceEnded extends Event {
    public String conferenceId;
    public String conferenceAlias;

    public ConferenceEndedNotificationEvent to() {
        return new ConferenceEndedNotificationEvent(conferenceId, conferenceAlias);
    }

    @Override
    public String getType() {
        return CONFERENCE_ENDED_NOTIFICATION;
    }
}
