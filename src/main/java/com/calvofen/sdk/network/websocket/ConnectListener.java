package com.calvofen.sdk.network.websocket;

import com.calvofen.sdk.events.error.HttpException;

import okhttp3.WebSocket;

/**
 * Told once whether a connection attempt opened the socket or gave up.
 */
public interface ConnectListener {
    void onConnect(WebSocket webSocket);

    /**
     * Called instead of onConnect when the attempt gives up.
     */
    void onConnectError(HttpException exception);
}
