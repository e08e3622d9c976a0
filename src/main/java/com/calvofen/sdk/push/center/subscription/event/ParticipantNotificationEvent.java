package com.calvofen.sdk.push.center.subscription.event;

import com.calvofen.sdk.models.ParticipantNotification;

import java.util.List;

/**
 * Participants of a subscribed conference who joined it, left it, or are in it.
 */
public class ParticipantNotificationEvent implements BaseNotificationEvent {
    public final String conferenceId;
    public final String conferenceAlias;
    /**
     * The list is kept as given, not copied; any later change to it is seen by every subscriber.
     */
    public final List<ParticipantNotification> participants;

    public ParticipantNotificationEvent(String conferenceId, String conferenceAlias, List<ParticipantNotification> participants) {
        this.conferenceId = conferenceId;
        this.conferenceAlias = conferenceAlias;
        this.participants = participants;
    }
}
