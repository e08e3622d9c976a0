/*
 * Jackson-mapped websocket message for one participant leaving; to() wraps it as a single LEFT
 * notification inside a ParticipantNotificationEvent.
 */
package com.calvofen.sdk.services.notification.internal;

import static com.calvofen.sdk.json.EventNames.PARTICIPANT_LEFT_NOTIFICATION;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.ParticipantNotification;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.push.center.subscription.event.ParticipantNotificationEvent;

import java.util.List;

/**
 * Unknown JSON fields are ignored, and the type name matches the value getType returns.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(PARTICIPANT_LEFT_NOTIFICATION)
public class WebSocketParticipantLeft extends Event {
    public String conferenceId;
    public String conferenceAlias;
    public String participantId;
    public String externalId;
    public String name;

    public ParticipantNotificationEvent to() {
        // List.of gives an immutable one-element list. name and externalId fill the first two
        // ParticipantInfo arguments, and the third is null.
        return new ParticipantNotificationEvent(conferenceId, conferenceAlias, List.of(new ParticipantNotification(
                participantId, new ParticipantInfo(name, externalId, null), ConferenceParticipantStatus.LEFT)));
    }

    @Override
    public String getType() {
        return PARTICIPANT_LEFT_NOTIFICATION;
    }
}
