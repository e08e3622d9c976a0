/*
 * Creates the SDK's notification channels on Android 8.0 and later, each with low importance, a
 * description and a light color.
 */
package com.calvofen.sdk.push.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification channels of the SDK.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    public static void createNotificationChannel(Context context, String id, String name, String description, int color) {
        // Notification channels exist only from API 26 (O); on older versions the call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);
        channel.setLightColor(color);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
