/*
 * Reads device facts on demand from Build constants, the default time zone, the activity manager
 * and the held context's display metrics. Nothing is cached, so each call reflects the device as
 * it is at that moment.
 */
package com.calvofen.sdk.services.telemetry.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.TimeZone;

/**
 * The device: its model, system, time zone, processor, memory and screen.
 */
public class HardwareInfo {
    private final Context context;

    public HardwareInfo(Context context) {
        this.context = context;
    }

    public String deviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String os() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String tz() {
        return TimeZone.getDefault().getID();
    }

    public String cpu() {
        // The first ABI in the list is the device's preferred one, and Build.HARDWARE is used only
        // when that list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.HARDWARE;
    }

    /**
     * In bytes.
     */
    public long ram() {
        // getMemoryInfo fills this object in place, and totalMem is then read from it.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        return memory.totalMem;
    }

    public int width() {
        return metrics().widthPixels;
    }

    public int height() {
        return metrics().heightPixels;
    }

    /**
     * Resolved on each call, so width and height follow the current configuration, such as a
     * rotation, at the time they are asked for.
     */
    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }
}
