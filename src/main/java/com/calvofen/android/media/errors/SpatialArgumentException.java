package com.calvofen.android.media.errors;

/**
 * Checked exception kept apart from SpatialAudioException, so catching one does not catch the
 * other.
 */
public class SpatialArgumentException extends Exception {

    /**
     * Constructs a new {@code SpatialArgumentException} instance with the
     * current stack trace and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public SpatialArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
