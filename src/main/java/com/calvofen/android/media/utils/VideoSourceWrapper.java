package com.calvofen.android.media.utils;

import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

/**
 * A capturer with the video source it feeds, that source's native handle and the texture helper
 * the capturer draws into.
 */
public class VideoSourceWrapper {
    /**
     * Only holds the parts; nothing here starts, stops or releases them, so their holder disposes
     * of each.
     */
    public final VideoCapturer videoCapturer;
    public final VideoSource capturerVideoSource;
    /**
     * Stored as given beside capturerVideoSource; it is never read from that source here.
     */
    public final long capturerNativeSource;
    public final SurfaceTextureHelper surfaceTextureHelper;

    public VideoSourceWrapper(VideoCapturer videoCapturer, VideoSource capturerVideoSource, long capturerNativeSource,
                              SurfaceTextureHelper surfaceTextureHelper) {
        this.videoCapturer = videoCapturer;
        this.capturerVideoSource = capturerVideoSource;
        this.capturerNativeSource = capturerNativeSource;
        this.surfaceTextureHelper = surfaceTextureHelper;
    }
}
