package com.calvofen.sdk.authent.models;

/**
 * The kind of device the user signs in from.
 */
public enum DeviceType {
    /**
     * The only kind there is; every value of this type is this one.
     */
    ANDROID
}
