/*
 * Jackson-mapped websocket message listing a conference's active participant ids; to() turns it
 * into a participant notification event.
 */
package com.calvofen.sdk.services.notification.internal;

import static com.calvofen.sdk.json.EventNames.ACTIVE_PARTICIPANTS;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.ParticipantNotification;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.push.center.subscription.event.ParticipantNotificationEvent;
import com.calvofen.sdk.utils.Map;

/**
 * Unknown JSON properties are skipped, and the type name ties this class to the
 * ACTIVE_PARTICIPANTS event name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(ACTIVE_PARTICIPANTS)
public class WebSocketConferenceActiveParticipants extends Event {
    public String conferenceId;
    public String conferenceAlias;
    public java.util.List<String> participants;

    public ParticipantNotificationEvent to() {
        // Each id becomes an ON_AIR notification with a default-constructed ParticipantInfo, since
        // the message carries only ids.
        return new ParticipantNotificationEvent(conferenceId, conferenceAlias, Map.map(participants,
                id -> new ParticipantNotification(id, new ParticipantInfo(), ConferenceParticipantStatus.ON_AIR)));
    }

    @Override
    public String getType() {
        return ACTIVE_PARTICIPANTS;
    }
}
