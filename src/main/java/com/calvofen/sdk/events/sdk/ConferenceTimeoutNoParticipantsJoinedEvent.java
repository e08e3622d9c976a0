package com.calvofen.sdk.events.sdk;

/**
 * The conference was left because nobody joined within the timeout, in milliseconds.
 */
public class ConferenceTimeoutNoParticipantsJoinedEvent {
    /**
     * Final and public: listeners read it directly, and no getter exists.
     */
    public final long timeout;

    public ConferenceTimeoutNoParticipantsJoinedEvent(long timeout) {
        this.timeout = timeout;
    }
}
