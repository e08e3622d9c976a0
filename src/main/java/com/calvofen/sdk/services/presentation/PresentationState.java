/*
 * States a presentation can report: started, play, paused, seek or stop.
 */
package com.calvofen.sdk.services.presentation;

public enum PresentationState {
    STARTED,
    STOP,
    PAUSED,
    PLAY,
    SEEK
}
