/*
 * Runs screen sharing as a foreground service with a notification, started and stopped through a
 * statically registered Activity. Each startService call queues a solver in a shared static list.
 * onStartCommand resolves every queued solver with true, while a failed startForeground or
 * onDestroy rejects any solver still queued. register must be called before startService, or the
 * solver is rejected at once.
 */
package com.calvofen.sdk.services.screenshare;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.R;
import com.calvofen.sdk.exceptions.ScreenCapturerServiceStartException;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.push.utils.NotificationHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScreenCapturerService extends Service {

    private static final int NOTIFICATION_ID = 11;

    /**
     * Held weakly so the service class does not keep the Activity alive. An Activity that has been
     * collected behaves as if none were registered.
     */
    private static WeakReference<Activity> registered_activity = new WeakReference<>(null);

    /**
     * Static because solvers are queued before any service instance exists. A solver leaves the
     * list only by being resolved or rejected at its head and then removed.
     */
    private static CopyOnWriteArrayList<Solver<Boolean>> callbacks = new CopyOnWriteArrayList<>();

    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Registers the activity used to start and stop the Service.
     *
     * @param activity Activity to use as basis
     */
    public static void register(Activity activity) {
        registered_activity = new WeakReference<>(activity);
    }

    public static void unregisterActivity() {
        registered_activity = new WeakReference<>(null);
    }

    public static void startService(Solver<Boolean> onStarted) {
        final Activity activity = registered_activity.get();
        if (null != activity) {
            // Queued before the start request so that onStartCommand finds it.
            callbacks.add(onStarted);
            activity.startService(new Intent(activity, ScreenCapturerService.class));
        } else {
            onStarted.reject(new ScreenCapturerServiceStartException());
        }
    }

    public static void stopService() {
        final Activity activity = registered_activity.get();
        if (null != activity) {
            activity.stopService(new Intent(activity, ScreenCapturerService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationHelper.createNotificationChannel(this, getString(R.string.screenshare_session_channel_name_channel_id),
                getString(R.string.screenshare_session_channel_name),
                getString(R.string.screenshare_session_channel_name_description),
                Color.RED);

        // Foreground promotion happens in onCreate, so it comes before onStartCommand, which
        // resolves the waiting solvers.
        start();
    }

    protected void start() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.screenshare_session_channel_name_channel_id))
                .setSmallIcon(R.drawable.ic_stat_screenshare)
                .setContentTitle(getString(R.string.screenshare_session_started))
                .setContentText(getString(R.string.screenshare_session_content));

        try {
            // From Android Q onward, the media projection service type is passed with the
            // notification.
            if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                startForeground(NOTIFICATION_ID, builder.build());
            }
        } catch (SecurityException exception) {
            logger.d("start screenshare impossible, the permission to create the foreground notification was not set");
            reject();
            stopSelf();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Resolves the head solver, then removes it, and repeats until the list is empty, so
        // solvers added during the loop are resolved too. Every start command drains the list, so
        // a startService call made while the service is already running resolves on that call's
        // onStartCommand.
        while (callbacks.size() > 0) {
            callbacks.get(0).resolve(true);
            callbacks.remove(0);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Rejects any solvers still queued, for example when the service is stopped before
        // onStartCommand has run.
        reject();
    }

    private void reject() {
        while (callbacks.size() > 0) {
            Promise.reject(callbacks.get(0), new IllegalStateException("ScreenshareService stopped right after started"));
            callbacks.remove(0);
        }
    }
}
