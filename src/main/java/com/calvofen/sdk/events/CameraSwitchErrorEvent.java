/*
 * Carries the message of a failed camera switch as an immutable field.
 */
package com.calvofen.sdk.events;

public class CameraSwitchErrorEvent {
    public final String message;

    public CameraSwitchErrorEvent(String message) {
        this.message = message;
    }
}
