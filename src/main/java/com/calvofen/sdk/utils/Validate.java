/*
 * Checks that throw at once: IllegalArgumentException naming a null argument, and
 * IllegalStateException when called off the main looper's thread.
 */
package com.calvofen.sdk.utils;

import android.os.Looper;

public final class Validate {
    private Validate() {
    }

    public static void notNull(Object object, String name) {
        if (null == object) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    /**
     * Compares loopers, so a thread that has no looper, where myLooper is null, also fails.
     */
    public static void runningOnUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This must run on the UI thread");
        }
    }
}
