/*
 * Reports a finished camera switch with an immutable flag saying whether it is front.
 */
package com.calvofen.sdk.events;

public class CameraSwitchSuccessEvent {

    public final boolean isFront;

    public CameraSwitchSuccessEvent(boolean isFront) {
        this.isFront = isFront;
    }
}
