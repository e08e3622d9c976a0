/*
 * Writes SDK log messages to Android's Log, dropping any message whose level is more verbose than
 * the configured one, which defaults to DEBUG.
 */
package com.calvofen.sdk.logger;

import android.util.Log;

public class AndroidLogger implements Logger {

    private LogLevel logLevel = LogLevel.DEBUG;

    @Override
    public void d(String tag, String msg) {
        if (!shouldLog(LogLevel.DEBUG)) return;

        Log.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        if (!shouldLog(LogLevel.INFO)) return;

        Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        if (!shouldLog(LogLevel.WARN)) return;

        Log.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        e(tag, msg, null);
    }

    @Override
    public void e(String tag, String msg, Throwable e) {
        if (!shouldLog(LogLevel.ERROR)) return;

        Log.e(tag, msg, e);
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    private boolean shouldLog(LogLevel logLevel) {
        // Relies on the LogLevel order NONE, ERROR, WARN, INFO, DEBUG: with level WARN (2), ERROR
        // (1) and WARN pass and INFO (3) is dropped; NONE (0) drops everything.
        return this.logLevel.ordinal() >= logLevel.ordinal();
    }
}
