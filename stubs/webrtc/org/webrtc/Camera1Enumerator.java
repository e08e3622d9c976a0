// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc;

/** The same two cameras, through the older camera API. */
public class Camera1Enumerator extends Camera2Enumerator {
    public Camera1Enumerator(boolean captureToTexture) {
        super(null);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(deviceName, eventsHandler, false);
    }
}
