package com.calvofen.android.media.capture.audio.noise;

/**
 * Enforces the abstracted manners to map to a `NoiseReduction`.
 */
public interface MappableNoiseReduction {
    // Maps itself into a `NoiseReduction`.
    NoiseReduction transform();
}
