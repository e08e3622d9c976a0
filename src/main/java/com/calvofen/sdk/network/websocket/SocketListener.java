/*
 * Callbacks through which WebSocketProxy reports connecting, incoming text, errors, state changes,
 * reconnects and closing to each registered listener; CalvofenWebSocket supplies one
 * implementation.
 */
package com.calvofen.sdk.network.websocket;

import com.calvofen.sdk.events.error.HttpException;
import com.calvofen.sdk.services.authenticate.WebSocketState;

import okhttp3.WebSocket;

public interface SocketListener {
    void onConnect(WebSocket websocket);

    void onTextMessage(String payload);

    void onError(HttpException exception);

    void onStateChanged(WebSocketState newState);

    void onDisconnected();

    void onReconnecting();

    void onClose();

    void onConnecting();
}
