package com.calvofen.android.media.utils;

/**
 * How bad an alarm of the engine is. The order matters: the ordinal is sent, and a higher one is
 * worse.
 */
public enum DvcSeverity {
    /**
     * First, so its ordinal 0 ranks below GREEN, the least bad.
     */
    UNKNOWN,
    GREEN,
    AMBER,
    RED
}
