/*
 * Keep-alive message that WebSocketProxy serializes to JSON and sends periodically, with a
 * sequence number as message_id.
 */
package com.calvofen.sdk.network.websocket;

// {"type": "keep_alive", "message_id": 2}
public class KeepAlive {

    public final String type = "keep_alive";

    public int message_id;

    private KeepAlive() {
    }

    public KeepAlive(int message_id) {
        this.message_id = message_id;
    }
}
