/*
 * Supplies a value of type T without taking any argument.
 */
package com.calvofen.sdk.utils;

public interface Getter<T> {
    T get();
}
