/*
 * Launches MainActivity under Robolectric and checks what the launch shows: a splash dialog, a
 * React root view for manager_v2 and a portrait request. It also checks that a touch dispatched to
 * the activity reaches the listener of its touch-through handler.
 */
package com.renbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.rome2rio.android.reactnativetouchthroughview.RecordingTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void launchShowsTheSplashThenManagerV2InPortrait() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    // getLatestDialog is the last dialog shown in this run, here the splash.
    Dialog splash = ShadowDialog.getLatestDialog();
    assertTrue(splash.isShowing());
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertEquals("manager_v2", ((ReactRootView) content.getChildAt(0)).getJSModuleName());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
  }

  @Test
  public void everyTouchReachesTheSharedTouchThroughHandler() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    RecordingTouchListener listener = new RecordingTouchListener();
    // Replacing the handler's listener with a recording one lets the test see what the handler
    // passes on.
    activity.getTouchThroughTouchHandler().setListener(listener);

    // A down event at (10, 10) with no meta state. MotionEvent does not override equals, so the
    // list comparison below needs this same object to arrive.
    MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
    activity.dispatchTouchEvent(touch);

    assertEquals(Collections.singletonList(touch), listener.touches);
  }
}
