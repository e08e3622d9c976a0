/*
 * Gives each SDK class a tagged logger without holding logger references itself; filtering by
 * level is left to each Logger implementation.
 */
package com.calvofen.sdk.logger;

/**
 * Sends each message to every logger that CalvofenLoggers returns at call time, always under the tag
 * fixed at construction.
 */
public final class CalvofenLogger {

    private final String tag;

    public CalvofenLogger(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        for (Logger logger : CalvofenLoggers.getLoggers()) {
            logger.d(tag, message);
        }
    }

    public void i(String message) {
        for (Logger logger : CalvofenLoggers.getLoggers()) {
            logger.i(tag, message);
        }
    }

    public void w(String message) {
        for (Logger logger : CalvofenLoggers.getLoggers()) {
            logger.w(tag, message);
        }
    }

    /**
     * Calls the two-argument e of each logger, which in AndroidLogger forwards with a null
     * throwable.
     */
    public void e(String message) {
        for (Logger logger : CalvofenLoggers.getLoggers()) {
            logger.e(tag, message);
        }
    }

    public void e(String message, Throwable throwable) {
        for (Logger logger : CalvofenLoggers.getLoggers()) {
            logger.e(tag, message, throwable);
        }
    }
}
