/*
 * Verbosity levels from silent to most detailed; loggers compare their ordinals.
 */
package com.calvofen.sdk.logger;

public enum LogLevel {

    NONE,

    ERROR,

    WARN,

    INFO,

    DEBUG
}
