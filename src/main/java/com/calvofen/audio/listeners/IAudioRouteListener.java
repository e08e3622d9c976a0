package com.calvofen.audio.listeners;

/**
 * Told when the audio route changed.
 */
public interface IAudioRouteListener {
    /**
     * Carries no device; ask for the current route to learn it.
     */
    void onAudioRouteChanged();
}
