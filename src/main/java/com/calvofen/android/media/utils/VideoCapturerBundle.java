/*
 * Groups a video capturer with the width, height and frame rate to capture at, as returned by
 * VideoCapturerProvider.createVideoCapturer.
 */
package com.calvofen.android.media.utils;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

public final class VideoCapturerBundle {

  public VideoCapturer videoCapturer;
  public int width;
  public int height;
  public int frameRate;

  /**
   * Takes a CameraVideoCapturer but stores it in a public, mutable field typed as a plain
   * VideoCapturer.
   */
  public VideoCapturerBundle(CameraVideoCapturer videoCapturer, int width, int height, int frameRate) {
    this.videoCapturer = videoCapturer;
    this.width = width;
    this.height = height;
    this.frameRate = frameRate;
  }
}
