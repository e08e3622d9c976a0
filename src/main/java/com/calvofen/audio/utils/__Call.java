/*
 * A one-argument callback that returns nothing, generic over the value passed.
 */
package com.calvofen.audio.utils;

public interface __Call<TYPE> {
    void apply(TYPE value);
}
