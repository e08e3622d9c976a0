/*
 * Invitation subscription with no conference alias, the only request here built with network set
 * to false.
 */
package com.calvofen.sdk.push.center.subscription.register;

import com.calvofen.sdk.push.center.subscription.Subscription;

public class SubscribeInvitation extends BaseSubscription {
    public SubscribeInvitation() {
        super(Subscription.Invitation, false);
    }
}
