// Stand-in for React Native (com.facebook.react), which needs a JS engine and native libraries:
// plain Java, only the members that the app and its npm libraries call.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

/** The JS caller's promise, settled by a native method. */
public interface Promise {
    void resolve(@Nullable Object value);

    void reject(Throwable throwable);
}
