/*
 * Callback that receives one value when an asynchronous operation finishes.
 */
package com.quameno.lib.utils;

public interface Result<T> {
    void onResult(T t);
}
