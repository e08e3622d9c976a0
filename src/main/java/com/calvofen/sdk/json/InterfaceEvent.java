package com.calvofen.sdk.json;

/**
 * Anything posted on the event bus from the socket: it names its type.
 */
public interface InterfaceEvent {
    /**
     * Shown implementations return either an EventNames constant or their simple class name.
     */
    String getType();
}
