/*
 * A single call that produces a value and may throw IOException.
 */
package com.calvofen.sdk.utils;

import java.io.IOException;

public interface Execute<T> {
    T call() throws IOException;
}
