/*
 * Provides Handlers bound to the main thread or to named threads.
 */
package com.calvofen.sdk.utils.handlers;

import android.os.Handler;

public interface HandlerFactory {

    String MAIN_THREAD = "main";

    Handler getMain();

    Handler getForThread(String threadName);
}
