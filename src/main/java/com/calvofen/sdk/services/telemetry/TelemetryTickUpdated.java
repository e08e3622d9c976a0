/*
 * Holds one TelemetryTickState in a final field that is set once at construction.
 */
package com.calvofen.sdk.services.telemetry;

public class TelemetryTickUpdated {
    public final TelemetryTickState state;

    public TelemetryTickUpdated(TelemetryTickState state) {
        this.state = state;
    }
}
