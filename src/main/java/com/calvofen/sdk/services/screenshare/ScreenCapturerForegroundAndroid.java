/*
 * Wraps the WebRTC screen capturer so that capture runs only while ScreenCapturerService is up as
 * a foreground service. Starting waits for that service to start, and stopping ends capture first
 * and then stops the service.
 */
package com.calvofen.sdk.services.screenshare;

import android.content.Intent;
import android.media.projection.MediaProjection;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.PromiseSolver;

import org.greenrobot.eventbus.EventBus;
import org.webrtc.ScreenCapturerAndroid;

/**
 * First, ensure that you add ScreenCapturerService to your manifest file
 */
public class ScreenCapturerForegroundAndroid extends ScreenCapturerAndroid {

    public ScreenCapturerForegroundAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        super(mediaProjectionPermissionResultData, mediaProjectionCallback);
    }


    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        // Returns before capture begins. super.startCapture runs only once the service resolves
        // the solver. On failure the error is printed, posted on the default EventBus, and the
        // service is stopped.
        new Promise<Boolean>((PromiseSolver<Boolean>) (solver) -> {
            ScreenCapturerService.startService(solver);
        }).then((result) -> {
            super.startCapture(width, height, framerate);
        }).error((e) -> {
            e.printStackTrace();
            EventBus.getDefault().post(e);
            ScreenCapturerService.stopService();
        });
    }

    @Override
    public synchronized void stopCapture() {
        super.stopCapture();
        ScreenCapturerService.stopService();
    }
}
