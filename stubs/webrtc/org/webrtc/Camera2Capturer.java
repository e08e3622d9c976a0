// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc;

import android.content.Context;

public class Camera2Capturer extends CameraCapturer {
    public Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler) {
        super(cameraName, eventsHandler);
    }
}
