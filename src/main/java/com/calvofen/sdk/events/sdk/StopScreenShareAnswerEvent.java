package com.calvofen.sdk.events.sdk;

/**
 * The server answered the end of the screen share.
 */
public class StopScreenShareAnswerEvent {
    /**
     * Whether the server's answer reported success; it is set once and never changed.
     */
    public final boolean success;

    public StopScreenShareAnswerEvent(boolean success) {
        this.success = success;
    }
}
