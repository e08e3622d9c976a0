/*
 * Builds a telemetry JSON object for the current audio route and camera, and remembers the last
 * reported values so each call includes only the entries that changed. Audio comes from the
 * MediaDevice passed in. The camera comes from the capturer's current name and from whether the
 * camera context reports it as front facing.
 */
package com.calvofen.sdk.services.telemetry.device;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.sdk.media.audio.AudioRoute;
import com.calvofen.sdk.media.camera.CameraCapturerProvider;
import com.calvofen.sdk.media.camera.CameraContext;

public class MediaDevicesInfo {

    @NonNull
    private final CameraContext cameraContext;

    @NonNull
    private final CameraCapturerProvider cameraCapturerProvider;

    @NonNull
    private final static String HARDWARE_NAME = Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ") android " + Build.VERSION.SDK_INT;

    @Nullable
    private AudioRoute previousAudioRoute = null;

    @Nullable
    private String previousCameraDevice = null;

    public MediaDevicesInfo(@NonNull CameraContext cameraContext,
                            @NonNull CameraCapturerProvider cameraCapturerProvider) {
        this.cameraContext = cameraContext;
        this.cameraCapturerProvider = cameraCapturerProvider;
    }

    /**
     * Returns only the devices which changed since the previous call.
     */
    @NonNull
    public JsonObject getDevicesInfo(@Nullable MediaDevice currentDevice) {
        JsonObject telemetry = new JsonObject();

        // A null device leaves audio out and keeps previousAudioRoute unchanged, so the next
        // non-null device is compared with the last reported route.
        if (null != currentDevice) {
            AudioRoute currentAudioRoute = AudioRoute.from(currentDevice);
            // Compares routes by identity.
            if (currentAudioRoute != previousAudioRoute) {
                JsonObject audioInput = new JsonObject();
                // Input and output both get the same label, the route's name.
                JsonObject audioOutput = new JsonObject();

                audioInput.addProperty("groupId", HARDWARE_NAME);
                audioInput.addProperty("label", currentAudioRoute.name());
                audioOutput.addProperty("groupId", HARDWARE_NAME);
                audioOutput.addProperty("label", currentAudioRoute.name());

                telemetry.add("audioInput", audioInput);
                telemetry.add("audioOutput", audioOutput);

                previousAudioRoute = currentAudioRoute;
            }
        }

        final String cameraName = cameraCapturerProvider.getCurrentCapturerName();
        // This label is reported when the capturer name is empty.
        String currentCameraDevice = "Camera turn off";
        if (!cameraName.isEmpty()) {
            if (cameraContext.isFrontFacing(cameraName)) {
                currentCameraDevice = "Front facing camera: " + cameraName;
            } else {
                currentCameraDevice = "Back facing camera: " + cameraName;
            }
        }

        // previousCameraDevice starts null, so the first call always includes videoInput. A second
        // call with the same camera returns an object with no videoInput key.
        if (!currentCameraDevice.equals(previousCameraDevice)) {
            JsonObject videoInput = new JsonObject();

            videoInput.addProperty("groupId", HARDWARE_NAME);
            videoInput.addProperty("label", currentCameraDevice);

            telemetry.add("videoInput", videoInput);

            previousCameraDevice = currentCameraDevice;
        }

        return telemetry;
    }
}
