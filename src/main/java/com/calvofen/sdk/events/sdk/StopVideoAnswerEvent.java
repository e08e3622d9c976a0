/*
 * Deprecated SuccessEvent reporting whether stopping video succeeded, with unknown JSON properties
 * ignored.
 */
package com.calvofen.sdk.events.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.events.SuccessEvent;
import com.calvofen.sdk.utils.DeprecatedSince;

@JsonIgnoreProperties(ignoreUnknown=true)
@DeprecatedSince(value = "3.6")
@Deprecated
public class StopVideoAnswerEvent extends SuccessEvent {
    public boolean success;

    public StopVideoAnswerEvent(boolean success) {
        // Built without a message, through the no-argument SuccessEvent constructor.
        super();
        this.success = success;
    }
}
