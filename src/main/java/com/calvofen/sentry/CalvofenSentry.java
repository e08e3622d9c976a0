/*
 * Sets up Sentry crash reporting and forwards caught errors to it. The constructor calls
 * Sentry.init, and the static enableOverride flag must be set before that to keep effect.
 * onException adds the device's codec list as extras on the stored client once per instance, then
 * captures the error.
 */
package com.calvofen.sentry;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.android.AndroidSentryClientFactory;

import java.util.ArrayList;

import org.webrtc.MediaCodecVideoHelperFactory;

public class CalvofenSentry {

    public static void enableOverride(boolean override) {
        CalvofenSentry.enableOverride = override;
    }

    private static final String TAG = CalvofenSentry.class.getSimpleName();

    /**
     * Read only inside internalInit, so changing it after an instance is built does not alter the
     * handler already in place.
     */
    private static boolean enableOverride = false;

    private ArrayList<MediaCodecInfo> codecs;

    private CalvofenSentry() {

    }

    public CalvofenSentry(Context context) {
        this();
        internalInit(context);
    }

    private String toString(MediaCodecInfo one) {
        return one.getName() + " encoder? " + one.isEncoder();
    }

    public void onException(Throwable error) {
        try {
            SentryClient client = Sentry.getStoredClient();
            // the codec list is only dumped as extras the first time
            if (null != client && null == codecs) {
                // Once this assignment succeeds, codecs is non-null and later calls skip the dump
                // even if adding the extras fails partway.
                codecs = MediaCodecVideoHelperFactory.getCodecs();

                int i = 0;
                // Extras are keyed by position, e.g. three codecs give codec.0, codec.1 and
                // codec.2.
                for (MediaCodecInfo one : codecs) client.addExtra("codec." + i++, toString(one));
            }
        } catch (Exception e) {
            Log.d(TAG, "onException: " + "initializising the codecs to dump :: error !");
            e.printStackTrace();
        }

        // Runs in its own try, so the error is still captured when the codec dump failed.
        try {
            Sentry.capture(error);
        } catch (Exception e) {
             Log.d(TAG, "onException: having exception raised while capturing exception...");
             e.printStackTrace();
        }
    }

    private void internalInit(Context context) {
        try {
            // The handler is saved before Sentry.init, which may install its own uncaught handler,
            // so it can be put back below.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            // The DSN is a setting: sentry.properties, or the sentry.dsn property over it.
            Sentry.init(new AndroidSentryClientFactory(context));
            Log.d(TAG, "internalInit: handler ? " + Thread.getDefaultUncaughtExceptionHandler());
            Log.d(TAG, "internalInit: overriding the default thread uncaught handler ? " + enableOverride);
            Log.d(TAG, "internalInit: if it's not the intended behaviour, please use the method CalvofenSentry.enableOverride(true/false)");

            if (!enableOverride) {
                // With override off, the saved handler is restored and uncaught exceptions bypass
                // the handler Sentry installed.
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }

            SentryClient client = Sentry.getStoredClient();

            if (null != client) {
                client.addTag("sdk", "3.7.2");
            }

        } catch (Exception e) {
            Log.d(TAG, "internalInit: init calvofen sentry ... failed");
            e.printStackTrace();
        }
    }
}
