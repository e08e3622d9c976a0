/*
 * String helper whose isEmpty treats null and a zero-length string alike.
 */
package com.calvofen.sdk.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String string) {
        return null == string || string.isEmpty();
    }
}
