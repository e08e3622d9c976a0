/*
 * Scans the legacy Camera1 devices once and caches a front and a back camera name for the two
 * getters.
 */
package com.calvofen.sdk.media.camera;

import android.content.Context;

public class CameraEnumeratorPreLollipopWrapper extends CameraContext<org.webrtc.Camera1Enumerator> {

    private boolean checkedDevices = false;
    private String frontName;
    private String backName;

    public CameraEnumeratorPreLollipopWrapper(final Context context) {
        super(new org.webrtc.Camera1Enumerator(false));
        checkForDevices();
        setDefaultCameraFront(true);
    }

    @Override
    public String getFrontCameraName() {
        checkForDevices();
        return frontName;
    }

    @Override
    public String getBackCameraName() {
        checkForDevices();
        return backName;
    }

    private void checkForDevices() {
        // The flag is set even when no devices were found, so the scan never repeats and both
        // names may stay null. When several devices face the same way, the last one seen is kept.
        // A device facing neither way is not recorded.
        if (!checkedDevices) {
            String[] deviceNames = getDevicesName();
            if (deviceNames.length > 0) {
                for (String device : deviceNames) {
                    if (getEnumerator().isFrontFacing(device)) {
                        this.frontName = device;
                    } else if (getEnumerator().isBackFacing(device)) {
                        this.backName = device;
                    }
                }
            }
            checkedDevices = true;
        }
    }
}
