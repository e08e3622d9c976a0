/*
 * Subscription request for participants leaving the conference with the given alias, using
 * Subscription.ParticipantLeft and the network flag true; toString shows the alias and the type
 * string.
 */
package com.calvofen.sdk.push.center.subscription.register;

import com.calvofen.sdk.push.center.subscription.Subscription;

public class SubscribeParticipantLeft extends BaseSubscriptionWithAlias {
    public SubscribeParticipantLeft(String conferenceAlias) {
        super(conferenceAlias, Subscription.ParticipantLeft, true);
    }

    @Override
    public String toString() {
        return "SubscribeParticipantLeft{" +
                "conferenceAlias='" + conferenceAlias + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
