/*
 * The socket's four lifecycle states, with no separate reconnecting state.
 */
package com.calvofen.sdk.services.authenticate;

public enum WebSocketState {
    CONNECTING,
    CONNECTED,
    CLOSING,
    CLOSED
}
