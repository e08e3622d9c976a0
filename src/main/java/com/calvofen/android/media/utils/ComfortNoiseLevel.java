/*
 * Comfort noise settings: DEFAULT, MEDIUM, LOW and OFF.
 */
package com.calvofen.android.media.utils;

public enum ComfortNoiseLevel {
    DEFAULT,
    MEDIUM,
    LOW,
    OFF
}
