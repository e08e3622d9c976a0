package com.calvofen.sdk.exceptions;

/**
 * Told of an exception that the SDK caught.
 */
public interface ExceptionListener {
    /**
     * The argument is a Throwable, so Errors may arrive here too.
     */
    void onException(Throwable throwable);
}
