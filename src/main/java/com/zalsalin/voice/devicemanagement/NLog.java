package com.zalsalin.voice.devicemanagement;

import java.util.Objects;

/**
 * Thin logger that forwards every message to one listener, tagged with a numeric level.
 */
public final class NLog {
  /**
   * Levels are distinct powers of two. A smaller value means a more severe message, from 8 for
   * critical up to 2048 for the most verbose debug level. Callers receive these raw values, so
   * changing them changes what the listener sees.
   */
  public final static int LOG_CRITICAL = 8;
  public final static int LOG_ERROR = 16;
  public final static int LOG_WARNING = 32;
  public final static int LOG_INFO = 128;
  public final static int LOG_DEBUG = 512;
  public final static int LOG_DEBUG1 = 1024;
  public final static int LOG_DEBUG2 = 2048;

  private final static String TAG = "NLog";
  private final OnLogListener mListener;

  /**
   * Callback-interface for logging event.
   */
  public interface OnLogListener {
    /**
     * Called when new chunk of log is available.
     *
     * @param logLevel Log level; one of:
     *    {@link NLog#LOG_CRITICAL},
     *    {@link NLog#LOG_ERROR},
     *    {@link NLog#LOG_WARNING},
     *    {@link NLog#LOG_INFO},
     *    {@link NLog#LOG_DEBUG}
     *    {@link NLog#LOG_DEBUG1}
     *    {@link NLog#LOG_DEBUG2}
     * @param tagName Tag name.
     * @param msg Log message.
     */
    void onLog(int logLevel, String tagName, String msg);
  }

  /**
   * Creates a {@link NLog} instance with provided log listener.
   *
   * @param listener Log callback listener.
   */
  public NLog(OnLogListener listener) {
    // A null listener is rejected here, so the logging methods never need a null check.
    mListener = Objects.requireNonNull(listener);
  }

  /**
   * Posts a NLog message that has low verbosity.
   *
   * @param tag Tag name
   * @param msg Log message
   */
  public void d2(String tag, String msg) {
    mListener.onLog(LOG_DEBUG2, tag, msg);
  }

  /**
   * Posts a NLog message that has low verbosity.
   *
   * @param tag Tag name
   * @param msg Log message
   */
  public void d1(String tag, String msg) {
    mListener.onLog(LOG_DEBUG1, tag, msg);
  }

  /**
   * Posts a NLog debug info message.
   *
   * @param tag Tag name
   * @param msg Log message
   */
  public void d(String tag, String msg) {
    mListener.onLog(LOG_DEBUG, tag, msg);
  }

  /**
   * Posts a NLog info message.
   *
   * @param tag Tag name
   * @param msg Log message
   */
  public void i(String tag, String msg) {
    mListener.onLog(LOG_INFO, tag, msg);
  }

  /**
   * Posts a NLog warning message.
   *
   * @param tag Tag name
   * @param msg Log message
   */
  public void w(String tag, String msg) {
    mListener.onLog(LOG_WARNING, tag, msg);
  }

  /**
   * Posts a NLog error message.
   *
   * @param tag Tag name
   * @param msg Log message
   */
  public void e(String tag, String msg) {
    mListener.onLog(LOG_ERROR, tag, msg);
  }

  /**
   * Posts a NLog Critical error message.
   *
   * @param tag Tag name
   * @param msg Log message
   */
  public void c(String tag, String msg) {
    mListener.onLog(LOG_CRITICAL, tag, msg);
  }

  /**
   * Gives a readable name for diagnostics. A value that matches no level, such as a combination
   * like 24, returns UndefinedLogLevel(24) rather than throwing.
   */
  public static String logLevelToString(int logLevel) {
    switch (logLevel) {
      case LOG_CRITICAL:
        return "LOG_CRITICAL";
      case LOG_ERROR:
        return "LOG_ERROR";
      case LOG_WARNING:
        return "LOG_WARNING";
      case LOG_INFO:
        return "LOG_INFO";
      case LOG_DEBUG:
        return "LOG_DEBUG";
      case LOG_DEBUG1:
        return "LOG_DEBUG1";
      case LOG_DEBUG2:
        return "LOG_DEBUG2";
    }

    return "UndefinedLogLevel(" + logLevel + ")";
  }
}
