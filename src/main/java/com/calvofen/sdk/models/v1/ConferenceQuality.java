/*
 * Lists the conference qualities with their wire names; StringValue gives "ultra_high" for
 * ULTRA_HIGH.
 */
package com.calvofen.sdk.models.v1;

public enum ConferenceQuality {
    ULTRA_HIGH("ultra_high");

    private final String value;

    ConferenceQuality(String value) {
        this.value = value;
    }

    public String StringValue() {
        return value;
    }
}
