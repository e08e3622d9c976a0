package com.calvofen.sdk.services.notification;

/**
 * Holds the push token provider that the application sets.
 */
public final class NotificationTokenHolderFactory {
    /**
     * Static and unsynchronized. It stays null until the application assigns a provider.
     */
    public static INotificationTokenProvider provider;

    private NotificationTokenHolderFactory() {
    }
}
