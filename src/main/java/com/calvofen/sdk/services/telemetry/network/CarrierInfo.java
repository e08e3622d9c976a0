/*
 * Holds one mobile network's operator name, country ISO code and data network type in final fields
 * set once at construction.
 */
package com.calvofen.sdk.services.telemetry.network;

/**
 * A mobile network the device is on.
 */
public class CarrierInfo {
    public final String name;
    public final String countryIso;
    public final int networkType;

    public CarrierInfo(String name, String countryIso, int networkType) {
        this.name = name;
        this.countryIso = countryIso;
        this.networkType = networkType;
    }
}
