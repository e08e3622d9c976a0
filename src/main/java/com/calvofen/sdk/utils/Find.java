/*
 * Looks up a value of type V for a key of type K.
 */
package com.calvofen.sdk.utils;

public interface Find<K, V> {
    V find(K key);
}
