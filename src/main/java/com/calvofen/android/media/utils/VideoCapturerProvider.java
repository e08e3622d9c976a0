/*
 * Base class for supplying video capturers by name. It has public capture constraints that default
 * to width 1080, height 720 and 25 frames per second. Subclasses create capturers, react when one
 * is disposed, change the capture format, clear their state and report the current capturer name.
 */
package com.calvofen.android.media.utils;

import org.webrtc.VideoCapturer;

public abstract class VideoCapturerProvider {

  public static class Constraints {
    public int width;
    public int height;
    public int frameRate;

    public Constraints(int width, int height, int frameRate) {
      this.width = width;
      this.height = height;
      this.frameRate = frameRate;
    }
  }

  public Constraints constraints;

  public VideoCapturerProvider() {
    this.constraints = new Constraints(1080, 720, 25);
  }

  public abstract VideoCapturerBundle createVideoCapturer(String name);

  public abstract void onVideoCapturerDisposed(VideoCapturer videoCapturer);

  public abstract boolean changeCaptureFormat(int width, int height, int frameRate);

  public abstract void clear();

  public abstract String getCurrentCapturerName();
}
