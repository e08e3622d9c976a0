/*
 * Thrown by the key/secret provider when the token reply has no body.
 */
package com.calvofen.sdk.authent.exceptions;

import java.io.IOException;

public class OAuthAnswerException extends IOException {
    public OAuthAnswerException(String message) {
        super(message);
    }
}
