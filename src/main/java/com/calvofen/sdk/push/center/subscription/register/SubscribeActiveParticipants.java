/*
 * Subscription request for the active participants of one conference alias, built on
 * Subscription.ActiveParticipants with the network flag true; toString prints the alias and the
 * type string.
 */
package com.calvofen.sdk.push.center.subscription.register;

import com.calvofen.sdk.push.center.subscription.Subscription;

public class SubscribeActiveParticipants extends BaseSubscriptionWithAlias {
    public SubscribeActiveParticipants(String conferenceAlias) {
        super(conferenceAlias, Subscription.ActiveParticipants, true);
    }

    @Override
    public String toString() {
        return "SubscribeActiveParticipants{" +
                "conferenceAlias='" + conferenceAlias + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
