package com.calvofen.sdk.services.authenticate;

/**
 * The socket's state, telling a reconnection apart from a first connection.
 */
public enum WebSocketExpandedState {
    CONNECTING,
    CONNECTED,
    CLOSING,
    CLOSED,
    /**
     * Marks a connection being made again, apart from a first CONNECTING.
     */
    RECONNECTING
}
