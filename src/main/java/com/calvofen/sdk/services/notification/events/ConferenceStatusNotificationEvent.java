/*
 * Immutable value object: every field is public, final and set once in the constructor, and the
 * participant list reference is stored as given.
 */
package com.calvofen.sdk.services.notification.events;

import com.calvofen.sdk.models.v1.ConferenceUser;

import java.util.List;

/**
 * The status of a conference that the user subscribed to.
 */
public class ConferenceStatusNotificationEvent {
    public final String conferenceId;
    public final String conferenceAlias;
    /**
     * isLive and startTimestamp are kept exactly as passed, with no unit or check applied.
     */
    public final boolean isLive;
    public final long startTimestamp;
    public final List<ConferenceUser> participants;

    public ConferenceStatusNotificationEvent(String conferenceId, String conferenceAlias, boolean isLive,
                                             long startTimestamp, List<ConferenceUser> participants) {
        this.conferenceId = conferenceId;
        this.conferenceAlias = conferenceAlias;
        this.isLive = isLive;
        this.startTimestamp = startTimestamp;
        this.participants = participants;
    }
}
