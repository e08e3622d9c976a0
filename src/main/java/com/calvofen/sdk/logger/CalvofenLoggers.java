package com.calvofen.sdk.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The loggers every CalvofenLogger writes to: the Android logger, and any the app registers.
 */
public final class CalvofenLoggers {
    private static final AndroidLogger androidLogger = new AndroidLogger();
    /**
     * Copy-on-write, so registering while another thread iterates never throws; the Android logger
     * stays first, as nothing is removed.
     */
    private static final List<Logger> loggers = new CopyOnWriteArrayList<>(new Logger[]{androidLogger});

    private CalvofenLoggers() {
    }

    public static Iterable<Logger> getLoggers() {
        return loggers;
    }

    public static AndroidLogger getAndroidLogger() {
        return androidLogger;
    }

    public static void register(Logger logger) {
        loggers.add(logger);
    }
}
