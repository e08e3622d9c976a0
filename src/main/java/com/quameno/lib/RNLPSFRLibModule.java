/*
 * Exposes to JavaScript, as a React Native module, a flow that captures the device log and shares
 * it, plus two device checks. startLogging creates one process-wide Logcat buffer held in a static
 * field. sendLogs stops that buffer, zips it on the Logcat worker thread, then opens a share
 * chooser through FileHelper; the chooser's outcome arrives later through onActivityResult and
 * settles the promise. checkARCoreAvailability reaches ARCore only by reflection, so the module
 * works without that library and resolves an empty map when the lookup fails. isRunningOnEmulator
 * matches Build fields against known emulator markers.
 */
package com.quameno.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.quameno.lib.utils.FileHelper;
import com.quameno.lib.utils.Logcat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RNLPSFRLibModule extends ReactContextBaseJavaModule implements ActivityEventListener {
  /**
   * Used for the package name that forms the provider authority and for the application context
   * passed to ARCore.
   */
  private final ReactApplicationContext reactContext;
  /**
   * Static, so the capture outlives any one module instance; null means no capture is active,
   * which isLogging reports and sendLogs rejects.
   */
  private static Logcat sLogcat;

  public RNLPSFRLibModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // add activity event listener
    reactContext.addActivityEventListener(this);

    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "RNLPSFRLibModule";
  }

  @ReactMethod
  public void startLogging(Promise promise) {
    if (sLogcat == null) {
      Log.d(getName(), "startLogging: starting...");
      // The argument is the line cap: 5 * 60 * 1000 = 300000 lines kept, with the oldest dropped
      // first.
      sLogcat = new Logcat(5 * 60 * 1000);
      sLogcat.start();

      promise.resolve(true);
    } else {
      // A second start while one capture is active is rejected rather than restarted, so the lines
      // already buffered are kept.
      Throwable throwable = new IllegalStateException("Logging already pending...");
      promise.reject(throwable);
    }
  }

  @ReactMethod
  public void isLogging(Promise promise) {
    promise.resolve(sLogcat != null);
  }

  @ReactMethod
  public void sendLogs(Promise promise) {
    if (sLogcat == null) {
      Throwable throwable = new IllegalStateException("Logging stopped...");
      promise.reject(throwable);

      return;
    }
    // stop and toFile post to the same shared handler thread, so the process is torn down before
    // the buffer is read into the zip.
    sLogcat.stop();
    sLogcat.toFile(getReactApplicationContext(), (file -> {
      // The authority is the package name plus ".reports", for example "com.example.app.reports".
      // The promise settles only when the chooser returns or sharing fails at once.
      FileHelper.shareInReports(getCurrentActivity(), reactContext.getPackageName() + ".reports", file, "application/zip", (throwable -> {
        if (throwable != null) {
          promise.reject(throwable);
        } else {
          promise.resolve(true);
        }
      }));
      // Cleared as soon as sharing starts, not when it finishes, so startLogging can run again
      // while the chooser is still open.
      sLogcat = null;
    }));
  }

  @ReactMethod
  public void checkARCoreAvailability(Promise promise) {
    // Resolves an empty map rather than rejecting when ARCore is absent or any reflective call
    // fails.
    promise.resolve(toMap());
  }

  @ReactMethod
  public void isRunningOnEmulator(Promise promise) {
    // True if any single marker matches; only the BRAND and DEVICE pair needs both conditions at
    // once.
    promise.resolve(
      (
        Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
      )
        || Build.FINGERPRINT.startsWith("generic")
        || Build.FINGERPRINT.startsWith("unknown")
        || Build.HARDWARE.contains("goldfish")
        || Build.HARDWARE.contains("ranchu")
        || Build.MODEL.contains("google_sdk")
        || Build.MODEL.contains("Emulator")
        || Build.MODEL.contains("Android SDK built for x86")
        || Build.MANUFACTURER.contains("Genymotion")
        || Build.PRODUCT.contains("sdk_google")
        || Build.PRODUCT.contains("google_sdk")
        || Build.PRODUCT.contains("sdk")
        || Build.PRODUCT.contains("sdk_x86")
        || Build.PRODUCT.contains("vbox86p")
        || Build.PRODUCT.contains("emulator")
        || Build.PRODUCT.contains("simulator")
    );
  }

  /**
   * Each key comes from a no-argument method invoked reflectively on the availability object; a
   * missing method gives null for name and false for each flag.
   */
  public WritableMap toMap() {
    WritableMap writableMap = new WritableNativeMap();

    Object availability = checkAvailability();

    if(availability != null) {
      writableMap.putString("name", getString(availability, "name"));
      writableMap.putBoolean("isSupported", getBoolean(availability, "isSupported"));
      writableMap.putBoolean("isTransient", getBoolean(availability, "isTransient"));
      writableMap.putBoolean("isUnknown", getBoolean(availability, "isUnknown"));
      writableMap.putBoolean("isUnsupported", getBoolean(availability, "isUnsupported"));
    }

    return writableMap;
  }

  /**
   * Returns null when the method is absent, throws, or returns something other than a String.
   */
  String getString(Object availability, String name) {

    Method method = getMethod(availability.getClass(), name);

    if(method != null) {
      try {
        Object res = method.invoke(availability);
        if(res instanceof String) {
          return (String) res;
        }
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  /**
   * Returns false in the same failure cases, so false alone cannot tell an unsupported device from
   * a failed lookup.
   */
  boolean getBoolean(Object availability, String name) {
    Method method = getMethod(availability.getClass(), name);

    if(method != null) {
      try {
        Object res = method.invoke(availability);
        if(res instanceof Boolean) {
          return Boolean.TRUE.equals(res);
        }
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }

    return false;
  }

  // ArCoreApk.getInstance() looked up by reflection
  private Object ArCoreApk() {
    try {
      // Looked up by name so this class loads even when ARCore is not present; a missing class
      // ends up as a null result.
      Class<?> arCoreApkClass = Class.forName("com.google.ar.core.ArCoreApk");
      Method getInstance = getMethod(arCoreApkClass, "getInstance");
      if(getInstance != null) {
        // getInstance is static, hence the null receiver.
        return getInstance.invoke(null);
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Finds only public no-argument methods, inherited ones included; a missing method is printed
   * and gives null.
   */
  private Method getMethod(Class<?> clazz, String name) {
    try {
      return clazz.getMethod(name);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Same lookup, for a public method taking a single Context argument.
   */
  private Method getMethodForContext(Class<?> clazz, String name) {
    try {
      return clazz.getMethod(name, Context.class);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }

    return null;
  }

  private Object checkAvailability() {
    Object arCoreApk = ArCoreApk();
    if(arCoreApk != null) {
      Method checkAvailabilityMethod = getMethodForContext(arCoreApk.getClass(), "checkAvailability");
      if(checkAvailabilityMethod != null) {
        try {
          // The application context is passed here, not the current activity.
          return checkAvailabilityMethod.invoke(arCoreApk, reactContext.getApplicationContext());
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        }
      }
    }

    return null;
  }

  /**
   * Intentionally empty; required by ActivityEventListener.
   */
  @Override
  public void onNewIntent(Intent intent) {

  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // Forwards every result; FileHelper ignores any whose request code is not its own.
    FileHelper.onActivityResult(requestCode, resultCode, data);
  }
}
