/*
 * Wraps WebRTC's Camera2 enumerator so callers can look up a camera name by facing direction and
 * get a Camera2 capturer for it. The lookups scan the inherited device list, and the stored
 * context is handed to each capturer.
 */
package com.calvofen.sdk.media.camera;

import android.content.Context;

import org.webrtc.Camera2Capturer;
import org.webrtc.CameraVideoCapturer;

/**
 * Camera Enumerator implementation for WebRTC
 */
public class Camera2Enumerator
        extends org.webrtc.Camera2Enumerator
        implements CameraEnumeratorInterface {
    private final Context mContext;

    public Camera2Enumerator(Context context)
            throws IllegalArgumentException {
        // An IllegalArgumentException from here propagates to the caller, and
        // CameraCapturerProvider catches it and leaves its enumerator unset.
        super(context);
        this.mContext = context;
    }

    /**
     * Returns the back camera name if one exists
     */
    public String getNameOfBackFacingDevice() {
        // Returns the first back-facing name in enumeration order, or null when the list holds
        // none.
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
        return new Camera2Capturer(mContext, deviceName, eventsHandler);
    }
}
