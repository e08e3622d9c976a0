/*
 * Names three telemetry states: stopped, starting and started.
 */
package com.calvofen.sdk.services.telemetry;

public enum TelemetryState {
    STOPPED,
    STARTING,
    STARTED
}
