/*
 * Two audio processing modes, voice and environment, carrying no data.
 */
package com.calvofen.sdk.services.conference;

public enum AudioProcessing {
    VOICE,
    ENVIRONMENT
}
