/*
 * Reacts to WebRTC camera events. A camera error asks the conference to stop video and logs the
 * result, while every other event is only logged.
 */
package com.calvofen.sdk.media.camera;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.logger.CalvofenLogger;

import org.webrtc.CameraVideoCapturer;

/**
 * Listener that monitors CameraCapturer issues.
 * In Case of Camera issues, call StopVideo to stop Camera usage.
 */
public class CameraListenerStopOnError
        implements CameraVideoCapturer.CameraEventsHandler {

    private final CalvofenLogger logger = new CalvofenLogger(this.getClass().getSimpleName());

    @Override
    public void onCameraError(String error) {
        logger.d("onCameraError: error...");
        // The stop runs asynchronously, so this returns before video has stopped. A failure is
        // only printed and the camera error is not retried.
        CalvofenSDK.conference().stopVideo()
                .then(result -> {
                    logger.d("onCall: stopped video after camera issue " + result);
                })
                .error(Throwable::printStackTrace);
    }

    @Override
    public void onCameraDisconnected() {
        logger.d("onCameraDisconnected");
    }

    @Override
    public void onCameraFreezed(String s) {
        logger.d("onCameraFreezed: " + s);
    }

    @Override
    public void onCameraOpening(String s) {
        logger.d("onCameraOpening: " + s);
    }

    @Override
    public void onFirstFrameAvailable() {
        logger.d("onFirstFrameAvailable");
    }

    @Override
    public void onCameraClosed() {
        logger.d("onCameraClosed");
    }
}
