/*
 * IllegalStateException for SDK use before initialization. The message-taking constructors append
 * the given text after a fixed prefix and a space, while the cause-only constructor takes its
 * message from the cause.
 */
package com.calvofen.sdk.exceptions;

public class CalvofenSDKNotInitializedException extends IllegalStateException {
    private static final String ERROR_MESSAGE = "The SDK is not initialized. Please use CalvofenSDK.initialize() to perform actions";

    public CalvofenSDKNotInitializedException(String error) {
        super(ERROR_MESSAGE + " " + error);
    }

    public CalvofenSDKNotInitializedException(Throwable cause) {
        super(cause);
    }

    public CalvofenSDKNotInitializedException(String error, Throwable cause) {
        super(ERROR_MESSAGE + " " + error, cause);
    }

    public CalvofenSDKNotInitializedException() {
        super(ERROR_MESSAGE);
    }
}
