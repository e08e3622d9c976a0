package com.calvofen.sdk.services.telemetry;

/**
 * The layers the app is built with, whose versions the device telemetry reports.
 */
public enum SdkEnvironment {
    SDK("sdk"),
    MEDIA("media"),
    UXKIT("uxkit"),
    REACT_NATIVE("react-native"),
    CORDOVA("cordova");

    /**
     * A lower-case label, distinct from Enum.name(), which returns e.g. REACT_NATIVE.
     */
    public final String name;

    SdkEnvironment(String name) {
        this.name = name;
    }
}
