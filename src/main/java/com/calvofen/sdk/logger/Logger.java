/*
 * Sink for SDK logs at debug, info, warning and error levels; error has a second overload that
 * also takes the Throwable.
 */
package com.calvofen.sdk.logger;

/**
 * Receives the SDK's log messages.
 */
public interface Logger {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable e);
}
