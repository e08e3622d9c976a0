package com.calvofen.sdk.events.error;

import com.calvofen.sdk.events.BaseEvent;

/**
 * Subscribing to a conference's events failed; the message tells why.
 */
public class SubscribeConferenceErrorEvent extends BaseEvent {
    /**
     * The message is stored as given, with no check for null or empty.
     */
    public SubscribeConferenceErrorEvent(String message) {
        super(message);
    }
}
