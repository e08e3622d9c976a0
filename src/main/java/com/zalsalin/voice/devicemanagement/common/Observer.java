package com.zalsalin.voice.devicemanagement.common;

/**
 * Receives the events of an {@link Observable}.
 */
public interface Observer<T> {
    /**
     * May receive null, as BluetoothHeadsetProxy sends when the proxy is lost.
     */
    void onEvent(T event);
}
