/*
 * Wraps a native video track handle, which is handed to native code at construction, and carries a
 * string id that id() reads and sets.
 */
package com.calvofen.android.media.stream;

public class VideoTrack {

    private String id;

    public VideoTrack(long nativeTrack) {
        nativeInitVideoTrack(nativeTrack);
    }

    public String id() {
        return id;
    }

    public void id(String id) {
        this.id = id;
    }

    private native void nativeInitVideoTrack(long nativeTrack);
}
