/*
 * Maps one value of type A to a result of type R.
 */
package com.calvofen.sdk.utils;

public interface Function<A, R> {
    R apply(A value);
}
