package com.zalsalin.voice.devicemanagement.utils;

/**
 * Item should create its copy
 */
public interface Copyable<T> {
    /**
     * @return copy of the object
     */
    T copy();
}
