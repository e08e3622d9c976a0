package com.zalsalin.voice.devicemanagement.utils;

/**
 * General functional interface for comparing containers' objects.
 */
public interface Comparator<T> {
    /**
     * Returns true when the two items count as equal under the caller's rule.
     */
    boolean compare(T other1, T other2);
}
