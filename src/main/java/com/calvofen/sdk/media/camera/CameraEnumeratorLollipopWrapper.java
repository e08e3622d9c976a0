/*
 * Camera2-backed CameraContext. getFrontCameraName and getBackCameraName scan the enumerator's
 * device names in order and return the first one that faces the requested way.
 */
package com.calvofen.sdk.media.camera;

import android.content.Context;

import org.webrtc.Camera2Enumerator;

/**
 * The cameras through the Camera2 API, from Lollipop on.
 */
public class CameraEnumeratorLollipopWrapper extends CameraContext<Camera2Enumerator> {

    public CameraEnumeratorLollipopWrapper(Context context) {
        super(new Camera2Enumerator(context));
    }

    @Override
    public String getFrontCameraName() {
        for (String name : getDevicesName()) {
            if (getEnumerator().isFrontFacing(name)) {
                return name;
            }
        }
        // Null when no listed device faces front, for example when the device has only a rear
        // camera; callers must handle that case.
        return null;
    }

    @Override
    public String getBackCameraName() {
        for (String name : getDevicesName()) {
            if (getEnumerator().isBackFacing(name)) {
                return name;
            }
        }
        // Null when no listed device faces back.
        return null;
    }
}
