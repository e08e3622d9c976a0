package com.calvofen.sdk.services.simulcast;

/**
 * The video quality asked of a participant's simulcast stream.
 */
public enum Quality {
    /**
     * Declared from lowest to highest, so ordinal order matches quality order.
     */
    LOW,
    MEDIUM,
    HIGH
}
