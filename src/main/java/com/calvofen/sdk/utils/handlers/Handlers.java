/*
 * Hands out Handlers through one process-wide factory, created lazily as a DefaultHandlerFactory
 * unless setFactory installs another first.
 */
package com.calvofen.sdk.utils.handlers;

import android.os.Handler;

public class Handlers {

    private static HandlerFactory handlerFactory;

    private Handlers() {}

    public static Handler main() {
        return factory().getMain();
    }

    public static Handler forThread(String threadName) {
        return factory().getForThread(threadName);
    }


    public static void setFactory(HandlerFactory handlerFactory) {
        // Setting succeeds only while no factory is in place, so it fails after any earlier main
        // or forThread call has created the default; resetFactory clears it.
        if (Handlers.handlerFactory != null) throw new IllegalStateException("Unble to change factory");
        Handlers.handlerFactory = handlerFactory;
    }

    public static void resetFactory() {
        handlerFactory = null;
    }

    private static HandlerFactory factory() {
        if (handlerFactory == null) {
            handlerFactory = new DefaultHandlerFactory();
        }

        return handlerFactory;
    }
}
