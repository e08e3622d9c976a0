/*
 * MediaDevice reports only CONNECTED or DISCONNECTED; the transitional states stay unused there.
 */
package com.calvofen.audio2.devices.description;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
