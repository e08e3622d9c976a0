package com.calvofen.sdk.events;

import com.calvofen.sdk.json.InterfaceEvent;

/**
 * An event the SDK posts on the bus, with an optional message.
 */
public abstract class BaseEvent implements InterfaceEvent {
    private String message;

    /**
     * The message stays null when the event is built this way.
     */
    public BaseEvent() {
    }

    public BaseEvent(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }

    @Override
    public String getType() {
        // The runtime class's simple name, so each subclass reports its own name without
        // overriding this.
        return getClass().getSimpleName();
    }
}
