package com.calvofen.android.media.capture.audio;

/**
 * Describes the capture mode applied to the audio capture.
 */
public enum Mode {
    // Audio processing algorithms will be applied.
    STANDARD,
    // No Audio Processing algorithm will be applied.
    UNPROCESSED
}
