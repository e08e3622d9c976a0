package com.calvofen.sdk.services.notification;

/**
 * Gives the device's push token, when the application allows it to be sent.
 */
public interface INotificationTokenProvider {
    /**
     * Implemented by the application and stored in NotificationTokenHolderFactory.provider.
     */
    boolean isTokenUploadAllowed();

    String getToken();
}
