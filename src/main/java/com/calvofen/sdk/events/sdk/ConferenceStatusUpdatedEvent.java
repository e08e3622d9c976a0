/*
 * Event pairing a conference status with the conference, its alias and an optional error.
 */
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;

public class ConferenceStatusUpdatedEvent {
    /**
     * Default that only the no-argument constructor keeps; the others overwrite it with their
     * argument.
     */
    public ConferenceStatus state = ConferenceStatus.UNINITIALIZED;
    public Conference conference;
    public String conferenceAlias;
    public Throwable error;

    public ConferenceStatusUpdatedEvent(Conference conference, ConferenceStatus state) {
        this.conference = conference;
        // The conference must not be null, as its alias is read at once.
        this.conferenceAlias = conference.getAlias();
        this.state = state;
    }

    public ConferenceStatusUpdatedEvent(Conference conference, ConferenceStatus state, Throwable error) {
        this.conference = conference;
        this.conferenceAlias = conference.getAlias();
        this.state = state;
        this.error = error;
    }

    /**
     * Alias-only form for when no Conference object is at hand; conference and error stay null.
     */
    public ConferenceStatusUpdatedEvent(String conferenceAlias, ConferenceStatus left) {
        this.conferenceAlias = conferenceAlias;
        this.state = left;
    }

    public ConferenceStatusUpdatedEvent() {
    }
}
