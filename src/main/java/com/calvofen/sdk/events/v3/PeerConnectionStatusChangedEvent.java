/*
 * Holder reporting a WebRTC peer connection state for a peer identified by a string; the empty
 * constructor leaves both fields null.
 */
package com.calvofen.sdk.events.v3;

import org.webrtc.PeerConnection;

public class PeerConnectionStatusChangedEvent {
    public String peer;
    public PeerConnection.PeerConnectionState state;

    public PeerConnectionStatusChangedEvent() {
    }

    public PeerConnectionStatusChangedEvent(String peer, PeerConnection.PeerConnectionState state) {
        this.peer = peer;
        this.state = state;
    }
}
