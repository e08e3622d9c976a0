package com.calvofen.sdk.authent.exceptions;

/**
 * Told of an error while getting or refreshing a token.
 */
public interface AuthentExceptionListener {
    /**
     * Called before the failing request gets the error as an IOException.
     */
    void onException(Throwable throwable);
}
