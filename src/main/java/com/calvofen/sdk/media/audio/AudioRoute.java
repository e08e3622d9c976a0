/*
 * Maps a MediaDevice's device type to one of five routes. from does the mapping, and isCompatible
 * checks a route against a device by going through from.
 */
package com.calvofen.sdk.media.audio;

import com.calvofen.audio2.devices.MediaDevice;

/**
 * Where the audio goes, by kind of device.
 */
public enum AudioRoute {
    ROUTE_PHONE,
    ROUTE_SPEAKER,
    ROUTE_HEADSET,
    ROUTE_BLUETOOTH,
    ROUTE_MEDIA;

    public static AudioRoute from(MediaDevice device) {
        switch (device.deviceType()) {
            case INTERNAL_SPEAKER:
                return ROUTE_PHONE;
            case EXTERNAL_SPEAKER:
                return ROUTE_SPEAKER;
            case WIRED_HEADSET:
                return ROUTE_HEADSET;
            case BLUETOOTH:
                return ROUTE_BLUETOOTH;
            // Every device type not listed above becomes ROUTE_MEDIA.
            default:
                return ROUTE_MEDIA;
        }
    }

    /**
     * For example, ROUTE_HEADSET is compatible with a WIRED_HEADSET device, but ROUTE_PHONE is
     * not, because from maps that device to ROUTE_HEADSET.
     */
    public boolean isCompatible(MediaDevice device) {
        return this == from(device);
    }
}
