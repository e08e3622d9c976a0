// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc;

import android.content.Context;

/**
 * A camera capturer: starting opens the camera and tells its observer, switching moves to the
 * other camera of the device.
 */
abstract class CameraCapturer implements CameraVideoCapturer {
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private CapturerObserver capturerObserver;
    private boolean capturing;

    CameraCapturer(String cameraName, CameraEventsHandler eventsHandler) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        // All at once, with one empty frame; WebRTC opens the camera on its thread and keeps
        // sending frames.
        capturing = true;
        eventsHandler.onCameraOpening(cameraName);
        capturerObserver.onCapturerStarted(true);
        eventsHandler.onFirstFrameAvailable();
        capturerObserver.onFrameCaptured(new VideoFrame());
    }

    @Override
    public synchronized void stopCapture() {
        if (capturing) {
            capturing = false;
            capturerObserver.onCapturerStopped();
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
        if (!capturing) {
            if (null != switchEventsHandler) {
                switchEventsHandler.onCameraSwitchError("Camera is not running");
            }
            return;
        }
        cameraName = Camera2Enumerator.NAMES[0].equals(cameraName) ? Camera2Enumerator.NAMES[1] : Camera2Enumerator.NAMES[0];
        if (null != switchEventsHandler) {
            switchEventsHandler.onCameraSwitchDone(Camera2Enumerator.NAMES[1].equals(cameraName));
        }
    }

    @Override
    public synchronized String getCameraName() {
        return cameraName;
    }
}
