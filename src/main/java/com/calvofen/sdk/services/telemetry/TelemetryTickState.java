/*
 * Names two telemetry tick kinds: aggregate and post.
 */
package com.calvofen.sdk.services.telemetry;

public enum TelemetryTickState {
    AGGREGATE,
    POST
}
