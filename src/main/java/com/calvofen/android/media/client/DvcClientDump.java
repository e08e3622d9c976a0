package com.calvofen.android.media.client;

import java.io.File;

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

    /**
     * The zip the engine writes the dump to, in the folder of its log file.
     */
    public File getFile(File folder) {
        // For handle 42 the file is dvc_client_dump_42.zip; each handle names its own file.
        return new File(folder, "dvc_client_dump_" + handle + ".zip");
    }
}
