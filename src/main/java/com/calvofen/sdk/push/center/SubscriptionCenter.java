/*
 * Keeps one process-wide list of subscriptions and passes each notification event on to
 * NotificationCenter, which posts it only while a user is logged in.
 */
package com.calvofen.sdk.push.center;

import com.calvofen.sdk.push.center.subscription.event.BaseNotificationEvent;
import com.calvofen.sdk.push.center.subscription.register.BaseSubscription;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the user's subscriptions and hands their notifications to the notification center.
 */
public class SubscriptionCenter {
    public static final SubscriptionCenter instance = new SubscriptionCenter();

    /**
     * Copy-on-write, so readers iterate a snapshot while others add or remove; addIfAbsent keeps
     * one entry per equal subscription.
     */
    private final CopyOnWriteArrayList<BaseSubscription> subscriptions = new CopyOnWriteArrayList<>();

    public void subscribe(BaseSubscription subscription) {
        subscriptions.addIfAbsent(subscription);
    }

    public void unsubscribe(BaseSubscription subscription) {
        subscriptions.remove(subscription);
    }

    public void onEvent(BaseNotificationEvent event) {
        // Forwarded whether or not a matching subscription is listed.
        NotificationCenter.instance.onNotification(event);
    }
}
