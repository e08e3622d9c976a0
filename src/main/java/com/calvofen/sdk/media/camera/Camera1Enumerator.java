/*
 * Wraps WebRTC's legacy Camera1 enumerator so callers can look up a camera name by facing
 * direction and get a Camera1 capturer for it. The device listing and facing checks come from the
 * inherited enumerator, and the two name lookups are built on them.
 */
package com.calvofen.sdk.media.camera;

import android.content.Context;

import org.webrtc.Camera1Capturer;
import org.webrtc.CameraVideoCapturer;

/**
 * Camera Enumerator implementation for WebRTC legacy.
 */
public class Camera1Enumerator
        extends org.webrtc.Camera1Enumerator
        implements CameraEnumeratorInterface {
    private final Context mContext;

    public Camera1Enumerator(Context context) {
        // Passing false turns off capture to texture, the same flag each capturer gets in
        // createCapturer.
        super(false);

        this.mContext = context;
    }

    /**
     * Returns the back camera name if one exists
     */
    public String getNameOfBackFacingDevice() {
        // Scans in enumeration order and returns the first back-facing name, so with two back
        // cameras the later one is never chosen.
        for (String device_name : getDeviceNames()) {
            if (isBackFacing(device_name)) return device_name;
        }

        return null;
    }

    /**
     * Returns the front camera name if one exists
     */
    public String getNameOfFrontFacingDevice() {
        for (String device_name : getDeviceNames()) {
            if (isFrontFacing(device_name)) {
                return device_name;
            }
        }

        return null;
    }

    public CameraVideoCapturer createCapturer(String deviceName,
                                              CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(deviceName, eventsHandler, false);
    }
}
