package com.calvofen.sdk.events.error;

import com.calvofen.sdk.events.BaseEvent;

/**
 * The websocket failed; the message tells why.
 */
public class SocketErrorEvent extends BaseEvent {
    /**
     * The message goes to BaseEvent as is, and message() returns it unchanged.
     */
    public SocketErrorEvent(String message) {
        super(message);
    }
}
