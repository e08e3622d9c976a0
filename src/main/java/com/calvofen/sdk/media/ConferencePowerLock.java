/*
 * Keeps the device awake and Wi-Fi at full performance during a conference. The constructor
 * creates a partial wake lock and a high-performance Wi-Fi lock, acquire takes whichever exist and
 * are not yet held, and release frees whichever are held.
 */
package com.calvofen.sdk.media;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.media.sensors.ConferenceLock;

public class ConferencePowerLock implements ConferenceLock {

    private final static String TAG = ConferencePowerLock.class.getSimpleName();
    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());

    private WifiManager.WifiLock mWifiLock;
    private PowerManager.WakeLock mPartialWakeLock;

    public ConferencePowerLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // If a service is unavailable or lock creation throws, the matching lock stays null and
        // later calls skip it.
        try {
            if (pm != null) {
                mPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            }

            if (wifiMgr != null) {
                mWifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
            }
        } catch (Exception e) {
            logger.e("Failed to create required WakeLock");
        }
    }

    @Override
    public boolean isProximity() {
        return false;
    }

    @Override
    public void acquire(boolean background) {
        // The isHeld check keeps repeated acquire calls from stacking reference counts, so one
        // release is enough.
        if (mPartialWakeLock != null && !mPartialWakeLock.isHeld()) {
            // acquire wake lock for 3 hours.
            mPartialWakeLock.acquire(1000 * 60 * 180L);
        }
        if (mWifiLock != null && !mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }

    @Override
    public void release() {
        // The wake lock may already have expired after its 10,800,000 ms timeout, hence the isHeld
        // check before release.
        if (mPartialWakeLock != null && mPartialWakeLock.isHeld()) {
            mPartialWakeLock.release();
        }
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }
}
