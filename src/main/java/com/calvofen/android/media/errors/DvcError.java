package com.calvofen.android.media.errors;

/**
 * Checked media engine error that callers can catch together with other MediaEngineException
 * types.
 */
public class DvcError extends MediaEngineException {


    /**
     * Constructs a new {@code DvcError} instance with the
     * current stack trace and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public DvcError(String detailMessage) {
        super(detailMessage);
    }
}
