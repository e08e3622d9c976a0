/*
 * ConferenceService reads this from an event's exact string with valueOf.
 */
package com.calvofen.sdk.models.v1;

public enum RecordingStatus {
    NOT_RECORDING,
    RECORDING
}
