/*
 * Keeps the screen on but dimmed during video calls through a screen-dim wake lock. acquire takes
 * the lock and registers a screen-on receiver only when video is active, and calls release
 * otherwise. release unregisters the receiver and drops the lock. The shouldAcquire flag records
 * the last request, and the receiver reruns acquire with the current local-video state whenever
 * the screen turns on while the flag is set.
 */
package com.calvofen.sdk.media.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.calvofen.sdk.services.SensorsService;

public class ScreenSensor implements ConferenceLock {
    private PowerManager.WakeLock mProximityWakeLock;
    private PowerManager mPowerManager;

    private Intent registered = null;

    private static final int FLAG =
            PowerManager.SCREEN_DIM_WAKE_LOCK;

    private Context mContext;
    private boolean shouldAcquire = false;

    private ScreenSensor() {

    }

    public ScreenSensor(Context context) {
        this();

        mContext = context;
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mProximityWakeLock = mPowerManager.newWakeLock(FLAG, "Sensor:");
    }


    @Override
    public void acquire(boolean isVideo) {
        // Set before the video check, but the audio branch calls release, which clears it again,
        // so an audio-only acquire leaves the flag false.
        shouldAcquire = true;
        try {
            if (null != mProximityWakeLock) {
                if (isVideo) {
                    if (!mProximityWakeLock.isHeld()) {
                        mProximityWakeLock.acquire();
                        registered = mContext.registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
                    }
                } else {
                    release();
                }
            }
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        shouldAcquire = false;

        try {
            if (null != mProximityWakeLock && mProximityWakeLock.isHeld()) {
                // Unregistering is tied to the held check because the receiver is registered only
                // in the same step that takes the lock.
                mContext.unregisterReceiver(screenOnReceiver);
                mProximityWakeLock.release();
            }
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isProximity() {
        return false;
    }

    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (shouldAcquire) {
                acquire(SensorsService.hasLocalVideo());
            }
        }
    };
}
