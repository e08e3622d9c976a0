// Stand-in for React Native (com.facebook.react), which needs a JS engine and native libraries:
// plain Java, only the members that the app and its npm libraries call.
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map handed back to JS; kept in a HashMap instead of native memory. */
public class WritableNativeMap implements WritableMap {
    private final HashMap<String, Object> mMap = new HashMap<>();

    @Override
    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mMap);
    }
}
