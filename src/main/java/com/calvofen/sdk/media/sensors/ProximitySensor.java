/*
 * Holds a proximity wake lock, which the platform uses to turn the screen off while something is
 * near the sensor, and exposes it through the conference lock contract.
 */
package com.calvofen.sdk.media.sensors;

import android.content.Context;
import android.os.PowerManager;

/**
 * Receives proximity sensor information from native Android sensors, and provide
 * helper functions to switch from raw to android signals.
 */
public class ProximitySensor implements ConferenceLock {
    private static final String TAG = "Sensor";
    private PowerManager.WakeLock mScreenOff;

    public ProximitySensor(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            mScreenOff = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG + ":");
        }
    }

    @Override
    public void acquire(boolean isVideo) {
        // The isHeld checks make repeated acquire or release calls do nothing, so calls never
        // stack counts on the lock.
        if(!mScreenOff.isHeld()) {
            mScreenOff.acquire();
        }
    }

    @Override
    public void release() {
        if(mScreenOff.isHeld()) {
            mScreenOff.release();
        }
    }

    @Override
    public boolean isProximity() {
        return true;
    }
}
