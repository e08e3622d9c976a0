/*
 * A BaseEvent for errors; the message goes to the base constructor.
 */
package com.calvofen.sdk.events;

import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.utils.DeprecatedSince;

public class ErrorEvent extends BaseEvent {
    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());

    public ErrorEvent(String message) {
        super(message);
    }

    @Override
    @Deprecated
    @DeprecatedSince("3.6")
    public String getType() {
        // It still answers with the simple class name, such as "ErrorEvent" or a subclass's name,
        // and logs a debug warning on each call.
        logger.d("getType: warning using getType for deprecated class " + this);
        return getClass().getSimpleName();
    }
}
