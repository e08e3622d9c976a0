/*
 * Wraps a native audio track handle, which is handed to native code at construction, and carries a
 * string id that id() reads and sets.
 */
package com.calvofen.android.media.stream;

public class AudioTrack {

    private String id;

    public AudioTrack(long nativeTrack) {
        nativeInitAudioTrack(nativeTrack);
    }

    public String id() {
        return id;
    }

    public void id(String id) {
        this.id = id;
    }

    private native void nativeInitAudioTrack(long nativeTrack);
}
