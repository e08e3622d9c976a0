/*
 * Carries a participant id, a device description and a timestamp in final fields set once, which
 * together form one device upload body.
 */
package com.calvofen.sdk.services.telemetry.device;

/**
 * The body of a device upload.
 */
public class DeviceStats {
    public final String participantId;
    public final DeviceInformation device;
    public final long timestamp;

    public DeviceStats(String participantId, DeviceInformation device, long timestamp) {
        this.participantId = participantId;
        this.device = device;
        this.timestamp = timestamp;
    }
}
