package com.calvofen.sdk.push.center.subscription.event;

/**
 * Any event that can be generated when receiving a push notification should implement this interface
 */
public interface BaseNotificationEvent {
}
