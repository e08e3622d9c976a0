package com.calvofen.sdk.push.center;

import android.content.Context;

import com.calvofen.sdk.push.center.management.SessionStatusCallback;
import com.calvofen.sdk.push.center.subscription.event.BaseNotificationEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the notifications received while a user is logged in.
 */
public class NotificationCenter {
    /**
     * One shared instance; notifications are dropped until init has run.
     */
    public static final NotificationCenter instance = new NotificationCenter();

    private EventBus eventBus;
    private Context context;
    private SessionStatusCallback sessionStatus;

    public void init(EventBus eventBus, Context context, SessionStatusCallback sessionStatus) {
        this.eventBus = eventBus;
        this.context = context;
        this.sessionStatus = sessionStatus;
    }

    /**
     * Returns false when the notification was dropped: no one is logged in.
     */
    public boolean onNotification(BaseNotificationEvent event) {
        // Before init the event bus is null and every notification is dropped; sessionStatus is
        // set by the same init as the bus.
        if (null == eventBus || !sessionStatus.isUserLoggedIn()) return false;
        eventBus.post(event);
        return true;
    }
}
