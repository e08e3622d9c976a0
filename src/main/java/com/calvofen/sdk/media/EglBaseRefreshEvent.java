package com.calvofen.sdk.media;

import org.webrtc.EglBase;

/**
 * The engine made a new EGL context; views rendering video must use it.
 */
public class EglBaseRefreshEvent {
    /**
     * Final, so the event keeps the context it was posted with.
     */
    public final EglBase eglBase;

    public EglBaseRefreshEvent(EglBase eglBase) {
        this.eglBase = eglBase;
    }
}
