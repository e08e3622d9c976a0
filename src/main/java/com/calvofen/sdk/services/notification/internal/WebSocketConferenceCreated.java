/*
 * Jackson-mapped websocket message for a newly created conference; to() copies its id and alias
 * into a ConferenceCreatedNotificationEvent.
 */
package com.calvofen.sdk.services.notification.internal;

import static com.calvofen.sdk.json.EventNames.CONFERENCE_CREATED_NOTIFICATION;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.push.center.subscription.event.ConferenceCreatedNotificationEvent;

/**
 * Unknown JSON fields are ignored, and the type name matches what getType returns, so reading and
 * reporting use one event name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(CONFERENCE_CREATED_NOTIFICATION)
public class WebSocketConferenceCreated extends Event {
    public String conferenceId;
    public String conferenceAlias;

    public ConferenceCreatedNotificationEvent to() {
        return new ConferenceCreatedNotificationEvent(conferenceId, conferenceAlias);
    }

    @Override
    public String getType() {
        return CONFERENCE_CREATED_NOTIFICATION;
    }
}
