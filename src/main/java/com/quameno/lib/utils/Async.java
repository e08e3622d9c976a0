/*
 * Runs posted tasks one at a time, in posting order, on a single background HandlerThread shared
 * by every instance; the first instance's name labels it.
 */
package com.quameno.lib.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class Async {
    private final Handler handler;
    private static HandlerThread handler_thread;

    public Async(String name) {
        if(handler_thread == null) {
            handler_thread = new HandlerThread(name);
            handler_thread.start();
        }
        handler = new Handler(handler_thread.getLooper());
    }

    public void run(Runnable runnable) {
        handler.post(runnable);
    }

}
