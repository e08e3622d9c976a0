// Stand-in for React Native (com.facebook.react), which needs a JS engine and native libraries:
// plain Java, only the members that the app and its npm libraries call.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
