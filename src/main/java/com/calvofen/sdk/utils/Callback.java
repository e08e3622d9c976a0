/*
 * A single-method callback that receives one value and returns nothing.
 */
package com.calvofen.sdk.utils;

public interface Callback<T> {
    void apply(T value);
}
