/*
 * Bus event carrying the websocket's new WebSocketExpandedState, set once in the constructor and
 * final afterwards.
 */
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.services.authenticate.WebSocketExpandedState;

public class WebSocketExpandedStateChangeEvent {
    public final WebSocketExpandedState state;

    public WebSocketExpandedStateChangeEvent(WebSocketExpandedState state) {
        this.state = state;
    }
}
