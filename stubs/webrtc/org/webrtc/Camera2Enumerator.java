// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc;

import android.content.Context;

/** The device has a back camera "0" and a front camera "1". */
public class Camera2Enumerator implements CameraEnumerator {
    static final String[] NAMES = {"0", "1"};

    private final Context context;

    public Camera2Enumerator(Context context) {
        this.context = context;
    }

    @Override
    public String[] getDeviceNames() {
        return NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return NAMES[1].equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return NAMES[0].equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera2Capturer(context, deviceName, eventsHandler);
    }
}
