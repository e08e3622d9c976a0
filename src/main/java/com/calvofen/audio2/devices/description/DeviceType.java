/*
 * Earpiece maps to INTERNAL_SPEAKER; unmatched platform types become WIRED_HEADSET.
 */
package com.calvofen.audio2.devices.description;

public enum DeviceType {
    BLUETOOTH,
    WIRED_HEADSET,
    EXTERNAL_SPEAKER,
    INTERNAL_SPEAKER,
    NORMAL_MEDIA
}
