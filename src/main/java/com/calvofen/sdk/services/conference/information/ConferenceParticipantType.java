package com.calvofen.sdk.services.conference.information;

/**
 * How the local user takes part: with media, or only listening.
 */
public enum ConferenceParticipantType {
    /**
     * The default in ConferenceInformation.
     */
    USER,
    LISTENER
}
