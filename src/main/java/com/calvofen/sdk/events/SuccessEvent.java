/*
 * A BaseEvent for successful results, built with or without a message.
 */
package com.calvofen.sdk.events;

import com.calvofen.sdk.logger.CalvofenLogger;

public class SuccessEvent extends BaseEvent {
    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());

    public SuccessEvent(String message) {
        super(message);
    }

    public SuccessEvent() {
        super();
    }

    @Override
    public String getType() {
        // Type lookup is not supported here: each call logs a debug line and returns the fixed
        // marker "INVALID TYPE".
        logger.d("getType: INVALID CALL FOR " + getClass().getSimpleName());
        return "INVALID TYPE";
    }
}
