package com.calvofen.sdk.events.v3;

/**
 * The hardware video encoder failed; video was stopped.
 */
public class UnrecoverableHardwareVideoEncoderEvent {
    /**
     * Typed as Throwable, so it may hold an Error as well as an Exception.
     */
    public final Throwable error;

    public UnrecoverableHardwareVideoEncoderEvent(Throwable error) {
        this.error = error;
    }
}
