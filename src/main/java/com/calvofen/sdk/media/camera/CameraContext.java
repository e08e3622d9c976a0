/*
 * Base for camera access over a WebRTC CameraEnumerator. Subclasses choose the front and back
 * camera names, while this class lists the devices, answers facing questions and remembers whether
 * the front camera is the default.
 */
package com.calvofen.sdk.media.camera;

import org.webrtc.CameraEnumerator;

/**
 * The device's cameras through an enumerator, and which one starts by default.
 */
public abstract class CameraContext<T extends CameraEnumerator> {
    private final T enumerator;
    /**
     * Starts false and changes only through setDefaultCameraFront.
     */
    private boolean defaultFrontFacing;

    protected CameraContext(T enumerator) {
        this.enumerator = enumerator;
    }

    public T getEnumerator() {
        return enumerator;
    }

    public String[] getDevicesName() {
        return enumerator.getDeviceNames();
    }

    public void setDefaultCameraFront(boolean front) {
        defaultFrontFacing = front;
    }

    public boolean isDefaultFrontFacing() {
        return defaultFrontFacing;
    }

    /**
     * A null name returns false without reaching the enumerator.
     */
    public boolean isFrontFacing(String name) {
        return null != name && enumerator.isFrontFacing(name);
    }

    public abstract String getFrontCameraName();

    public abstract String getBackCameraName();
}
