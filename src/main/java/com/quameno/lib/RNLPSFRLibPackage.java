/*
 * Registers one native module, RNLPSFRLibModule, with React Native, building a new instance for
 * each React context passed in on each call.
 */
package com.quameno.lib;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class RNLPSFRLibPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new RNLPSFRLibModule(reactContext));
  }
}
