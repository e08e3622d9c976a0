package com.calvofen.android.media.capture.audio.noise;

/**
 * Describe a NoiseReduction configuration to ask the audio engine to handle it.
 */
public enum NoiseReduction {
    /**
     * StandardNoiseReduction.transform() only ever yields HIGH or LOW, never MEDIUM.
     */
    HIGH,
    MEDIUM,
    LOW
}
