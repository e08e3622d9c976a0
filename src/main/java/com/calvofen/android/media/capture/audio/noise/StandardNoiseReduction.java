package com.calvofen.android.media.capture.audio.noise;

/**
 * Normalized NoiseReduction for Android users.
 *
 * The `MEDIUM` choice is not exposed; anything other than `HIGH` maps to the default, which is `LOW`.
 */
public enum StandardNoiseReduction implements MappableNoiseReduction {
    HIGH,
    LOW;

    @Override
    public NoiseReduction transform() {
        // The default branch keeps LOW as the fallback if a constant is added to this enum without
        // its own case.
        switch (this) {
            case HIGH:
                return NoiseReduction.HIGH;
            case LOW:
            default:
                return NoiseReduction.LOW;
        }
    }
}
