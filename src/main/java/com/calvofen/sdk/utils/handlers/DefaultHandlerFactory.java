package com.calvofen.sdk.utils.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DefaultHandlerFactory implements HandlerFactory {

    /**
     * This map is static and used under its own lock. Each name gets one thread, shared by all
     * instances, started once and never quit.
     */
    private static Map<String, HandlerThread> threads = new HashMap<>();

    @Override
    public Handler getMain() {
        return getForThread(MAIN_THREAD);
    }

    @Override
    public Handler getForThread(String threadName) {
        // The main name maps to the UI looper, and no background thread is created for it.
        if (Objects.equals(threadName, MAIN_THREAD)) return new Handler(Looper.getMainLooper());

        HandlerThread thread;
        synchronized (threads) {
            thread = threads.get(threadName);
            if (thread == null) {
                thread = new HandlerThread(threadName);
                thread.start();
                threads.put(threadName, thread);
            }
        }

        return new Handler(thread.getLooper());
    }
}
