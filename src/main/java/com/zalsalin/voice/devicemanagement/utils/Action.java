package com.zalsalin.voice.devicemanagement.utils;

/**
 * General functional interface for calling event handlers
 */
public interface Action<T> {
    /**
     * Invoked once per item by the Utils helpers.
     */
    void call(T arg);
}
