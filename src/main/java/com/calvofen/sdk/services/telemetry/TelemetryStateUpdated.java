/*
 * Holds one TelemetryState in a final field that is set once at construction.
 */
package com.calvofen.sdk.services.telemetry;

public class TelemetryStateUpdated {
    public final TelemetryState state;

    public TelemetryStateUpdated(TelemetryState state) {
        this.state = state;
    }
}
