/*
 * Bus event carrying the websocket's new WebSocketState, fixed at construction.
 */
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.services.authenticate.WebSocketState;

public class SocketStateChangeEvent {
    public final WebSocketState state;

    public SocketStateChangeEvent(WebSocketState state) {
        this.state = state;
    }
}
