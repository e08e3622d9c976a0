package com.calvofen.android.media.client;

/**
 * A dump of the engine's client state, known by its native handle.
 */
public class DvcClientDump {
    private final long handle;

    public DvcClientDump(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }
}
