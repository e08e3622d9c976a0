/*
 * Holds a Wi-Fi link's RSSI, its link speed in Mbps and its frequency in MHz in final fields.
 */
package com.calvofen.sdk.services.telemetry.network.wifi;

/**
 * The Wi-Fi link the device is on.
 */
public class Wifi {
    public final int rssi;
    public final int linkSpeedMbps;
    public final int frequencyMhz;

    public Wifi(int rssi, int linkSpeedMbps, int frequencyMhz) {
        this.rssi = rssi;
        this.linkSpeedMbps = linkSpeedMbps;
        this.frequencyMhz = frequencyMhz;
    }
}
