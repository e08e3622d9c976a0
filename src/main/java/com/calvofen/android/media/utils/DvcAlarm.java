/*
 * DVC alarm kinds, each tied to a property name that toAlarmProperty returns.
 */
package com.calvofen.android.media.utils;

public enum DvcAlarm {
    NOISE_LEVEL("noiseLevel"),
    MIC_CLIPPING("micClipping"),
    NETWORK_UP("networkUplink"),
    NETWORK_DOWN("networkDownlink"),
    UNKNOWN("unknown");

    /**
     * values() returns a new array on every call, so the array is cached once for index lookups.
     */
    private static final DvcAlarm[] cache = DvcAlarm.values();

    private final String propertyName;

    /**
     * Looks up by declaration order: 0 gives NOISE_LEVEL and 3 gives NETWORK_DOWN, while a
     * negative value or one of 5 or more falls back to UNKNOWN.
     */
    public static DvcAlarm valueOf(int ordinal) {
        return ordinal >= 0 && ordinal < cache.length ? cache[ordinal] : UNKNOWN;
    }

    DvcAlarm(String propertyName) {
        this.propertyName = propertyName;
    }

    public String toAlarmProperty() {
        return propertyName;
    }
}
