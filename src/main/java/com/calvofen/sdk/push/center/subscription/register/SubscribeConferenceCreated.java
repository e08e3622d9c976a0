/*
 * Subscription request for the creation of the conference with the given alias, using
 * Subscription.Created and the network flag true; toString shows the alias and the type string.
 */
package com.calvofen.sdk.push.center.subscription.register;

import com.calvofen.sdk.push.center.subscription.Subscription;

public class SubscribeConferenceCreated extends BaseSubscriptionWithAlias {
    public SubscribeConferenceCreated(String conferenceAlias) {
        super(conferenceAlias, Subscription.Created, true);
    }

    @Override
    public String toString() {
        return "SubscribeConferenceCreated{" +
                "conferenceAlias='" + conferenceAlias + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
