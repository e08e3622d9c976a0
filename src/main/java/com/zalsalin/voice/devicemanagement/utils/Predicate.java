package com.zalsalin.voice.devicemanagement.utils;

/**
 * General functional interface for filtering containers.
 */
public interface Predicate<T> {
    /**
     * Returns true for items the calling helper should keep, count or act on.
     */
    boolean test(T item);
}
