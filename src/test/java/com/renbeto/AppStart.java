package com.renbeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.calvofen.BackendHost;
import com.calvofen.CalvofenSDK;
import com.calvofen.backend.ConferencingBackend;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.stream.Collectors;

/**
 * The app's start in its host, run by the README's start command and not by the tests: Robolectric
 * creates the application from the manifest, the backend stand-in starts and the manifest's
 * providers are installed, MainActivity is launched through create, start and resume, and what
 * shows and the SDK's state are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() throws Exception {
    ConferencingBackend backend = BackendHost.start();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
    // Runs the main looper's pending work so that what start-up posted is done before anything is
    // printed.
    shadowOf(Looper.getMainLooper()).idle();

    MainApplication app = (MainApplication) activity.getApplication();
    // This may be null when no dialog was shown, and the print allows for that.
    Dialog splash = ShadowDialog.getLatestDialog();
    ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    int orientation = activity.getRequestedOrientation();
    System.out.println("application:           " + app.getClass().getName());
    System.out.println("activity:              " + activity.getClass().getName() + " (resumed)");
    System.out.println("splash:                " + (splash != null && splash.isShowing() ? "showing" : "hidden"));
    System.out.println("root view component:   " + root.getJSModuleName());
    System.out.println("requested orientation: "
      + (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : String.valueOf(orientation)));
    System.out.println("native modules:        " + app.getReactNativeHost().getReactApplicationContext()
      .getNativeModules().stream().map(NativeModule::getName).collect(Collectors.joining(", ")));
    System.out.println("backend stand-in:      " + backend.url());
    // instance() may be null, so it is checked before isInitialized is called.
    System.out.println("SDK:                   " + (null == CalvofenSDK.instance() ? "none"
      : "instance created, " + (CalvofenSDK.instance().isInitialized() ? "initialized" : "not yet initialized")));
    backend.stop();
  }
}
