package com.calvofen.android.media.errors;

/**
 * Checked exception thrown by every SpatialPlacement method on a released placement or an
 * unsupported call.
 */
public class SpatialAudioException extends Exception {

    /**
     * Constructs a new {@code SpatialAudioException} instance with the
     * current stack trace and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public SpatialAudioException(String detailMessage) {
        super(detailMessage);
    }
}
