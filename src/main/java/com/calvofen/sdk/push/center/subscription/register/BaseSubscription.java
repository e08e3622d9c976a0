/*
 * Base of the subscription requests: it stores the type string taken from a Subscription value and
 * a network flag. The constructor is package-private, so only classes in this package create one.
 */
package com.calvofen.sdk.push.center.subscription.register;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.calvofen.sdk.push.center.subscription.Subscription;

public class BaseSubscription {
    public final String type;
    private boolean network;

    BaseSubscription(Subscription type, boolean network) {
        this.network = network;
        this.type = type.type;
    }

    @JsonIgnore
    public final boolean isNetworkCall() {
        return network;
    }
}
