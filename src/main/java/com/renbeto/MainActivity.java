package com.renbeto;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.rome2rio.android.reactnativetouchthroughview.TouchThroughTouchHandler;
import com.rome2rio.android.reactnativetouchthroughview.TouchThroughTouchHandlerInterface;
import com.calvofen.reactnative.specifics.RNCalvofenActivity;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends RNCalvofenActivity implements TouchThroughTouchHandlerInterface {
  private TouchThroughTouchHandler touchThroughTouchHandler = new TouchThroughTouchHandler();

  /**
   * Shows the splash screen, then locks the orientation to portrait when the portrait_only
   * resource is set.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The splash is shown before super.onCreate, so it is already up while the React delegate
    // created there starts loading.
    SplashScreen.show(this);
    super.onCreate(savedInstanceState);
    // The portrait_only resource decides the lock at startup; when it is false, the orientation
    // request is left untouched.
    if (getResources().getBoolean(R.bool.portrait_only)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    Log.d("TEST", "onCreate");
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "manager_v2";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}. Here we use a util class {@link
   * DefaultReactActivityDelegate} which allows you to easily enable Fabric and Concurrent React
   * with two boolean flags.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(
      this,
      getMainComponentName(),
      // If you opted-in for the New Architecture, we enable Fabric.
      DefaultNewArchitectureEntryPoint.getFabricEnabled(),
      // If you opted-in for the New Architecture, we enable Concurrent React.
      DefaultNewArchitectureEntryPoint.getConcurrentReactEnabled()
    );
  }

  /**
   * Returns the same handler that dispatchTouchEvent feeds, so the library and the activity share
   * one touch state.
   */
  @Override
  public TouchThroughTouchHandler getTouchThroughTouchHandler() {
    return touchThroughTouchHandler;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Every touch reaches the handler first. Its result is ignored, so only super decides whether
    // the event was consumed.
    touchThroughTouchHandler.handleTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }
}
