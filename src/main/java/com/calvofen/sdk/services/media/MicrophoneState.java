/*
 * Two-state on/off value for the microphone, with no transitional states.
 */
package com.calvofen.sdk.services.media;

public enum MicrophoneState {
    STARTED,
    STOPPED
}
