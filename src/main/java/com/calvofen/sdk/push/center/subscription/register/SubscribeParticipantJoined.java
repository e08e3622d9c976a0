/*
 * Subscription request for participants joining the conference with the given alias, using
 * Subscription.ParticipantJoined and the network flag true; toString prints the alias and the type
 * string.
 */
package com.calvofen.sdk.push.center.subscription.register;

import com.calvofen.sdk.push.center.subscription.Subscription;

public class SubscribeParticipantJoined extends BaseSubscriptionWithAlias {
    public SubscribeParticipantJoined(String conferenceAlias) {
        super(conferenceAlias, Subscription.ParticipantJoined, true);
    }

    @Override
    public String toString() {
        return "SubscribeParticipantJoined{" +
                "conferenceAlias='" + conferenceAlias + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
