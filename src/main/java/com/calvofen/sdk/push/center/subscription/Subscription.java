package com.calvofen.sdk.push.center.subscription;

/**
 * The kinds of notification one can subscribe to; type is the name sent to the server.
 */
public enum Subscription {
    ActiveParticipants,
    Created,
    Ended,
    Invitation,
    ParticipantJoined,
    ParticipantLeft;

    /**
     * The name as declared, mixed case kept: "ParticipantJoined", not upper case.
     */
    public final String type = name();
}
