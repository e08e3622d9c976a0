package com.zalsalin.voice.devicemanagement.common;

/**
 * Thrown when an intent or a device does not describe a valid state.
 */
public class ParseException extends Exception {
    /**
     * Checked, so every caller must handle it; the helpers here turn it into null or a log line.
     */
    public ParseException(String message) {
        super(message);
    }
}
