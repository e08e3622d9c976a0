/*
 * Adds a public conferenceAlias next to type, so each subclass scopes its subscription to one
 * conference and supplies its own Subscription constant and network flag.
 */
package com.calvofen.sdk.push.center.subscription.register;

import com.calvofen.sdk.push.center.subscription.Subscription;

public class BaseSubscriptionWithAlias extends BaseSubscription {
    public String conferenceAlias;

    BaseSubscriptionWithAlias(String conferenceAlias, Subscription type, boolean network) {
        super(type, network);
        this.conferenceAlias = conferenceAlias;
    }

}
