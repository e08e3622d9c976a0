package com.calvofen.android.media.errors;

/**
 * Checked base type for media engine failures; subclasses such as DvcError share this catch point.
 */
public class MediaEngineException extends Exception {


    /**
     * Constructs a new {@code MediaEngineException} instance with the
     * current stack trace and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public MediaEngineException(String detailMessage) {
        super(detailMessage);
    }
}
