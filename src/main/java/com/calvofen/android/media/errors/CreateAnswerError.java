/*
 * A MediaEngineException subtype carrying only a detail message, for answer creation.
 */
package com.calvofen.android.media.errors;

public class CreateAnswerError extends MediaEngineException {
    public CreateAnswerError(String detailMessage) {
        super(detailMessage);
    }
}
