package com.rome2rio.android.reactnativetouchthroughview;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/** Records the touches that the handler passes on (its listener method is package-private). */
public class RecordingTouchListener extends TouchThroughTouchHandlerListener {
  /**
   * Touches, in the order handleTouch received them.
   */
  public final List<MotionEvent> touches = new ArrayList<>();

  @Override
  void handleTouch(MotionEvent ev) {
    touches.add(ev);
  }
}
