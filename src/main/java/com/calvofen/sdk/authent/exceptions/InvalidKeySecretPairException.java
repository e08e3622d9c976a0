/*
 * Thrown on a non-2xx token reply or a missing access token.
 */
package com.calvofen.sdk.authent.exceptions;

import java.io.IOException;

public class InvalidKeySecretPairException extends IOException {
    public InvalidKeySecretPairException(String message) {
        super(message);
    }
}
