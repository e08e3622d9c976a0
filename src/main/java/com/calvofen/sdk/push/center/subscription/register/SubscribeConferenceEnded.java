/*
 * Subscription request for the end of the conference with the given alias, using
 * Subscription.Ended and the network flag true; toString shows the alias and the type string.
 */
package com.calvofen.sdk.push.center.subscription.register;

import com.calvofen.sdk.push.center.subscription.Subscription;

public class SubscribeConferenceEnded extends BaseSubscriptionWithAlias {
    public SubscribeConferenceEnded(String conferenceAlias) {
        super(conferenceAlias, Subscription.Ended, true);
    }

    @Override
    public String toString() {
        return "SubscribeConferenceEnded{" +
                "conferenceAlias='" + conferenceAlias + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
