package com.calvofen.android.media.capture.audio;

import com.calvofen.android.media.capture.audio.noise.NoiseReduction;
import com.calvofen.android.media.capture.audio.noise.StandardNoiseReduction;

import java.util.Objects;

/**
 * Describes configurations and settings applied to the audio capture device before capturing audio.
 * It can include algorithms applied to the captured audio like audio processing and noise reduction.
 */
public final class AudioCaptureMode {
    // The `Mode` of the capture
    public final Mode mode;
    // The `NoiseReduction`. Can be null depending on the selected mode.
    public final NoiseReduction noiseReduction;

    /**
     * Private so that every instance comes from standard() or unprocessed(), which keeps
     * noiseReduction null only for UNPROCESSED.
     */
    private AudioCaptureMode(Mode mode, NoiseReduction noiseReduction) {
        this.mode = mode;
        this.noiseReduction = noiseReduction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AudioCaptureMode that = (AudioCaptureMode) o;
        // Reference comparison is enough for both fields because they are enum constants.
        return this.mode == that.mode && noiseReduction == that.noiseReduction;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, noiseReduction);
    }

    /**
     * Initialize a standard capture with the given noise reduction level
     * @param level noise reduction level
     * @return preconfigured `AudioCaptureMode` for standard capture
     */
    public static AudioCaptureMode standard(StandardNoiseReduction level) {
        // Throws NullPointerException when level is null; the public level is mapped to the
        // engine's NoiseReduction here.
        return new AudioCaptureMode(Mode.STANDARD, level.transform());
    }

    /**
     * Initialize an Unprocessed capture, without noise reduction
     * @return preconfigured `AudioCaptureMode` for unprocessed capture.
     */
    public static AudioCaptureMode unprocessed() {
        // Unprocessed capture carries no noise reduction, so readers of noiseReduction must handle
        // null.
        return new AudioCaptureMode(Mode.UNPROCESSED, null);
    }
}
