/*
 * Supplies a value of type R without taking any argument.
 */
package com.calvofen.sdk.utils;

public interface Function0<R> {
    R get();
}
