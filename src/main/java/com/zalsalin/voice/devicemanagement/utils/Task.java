package com.zalsalin.voice.devicemanagement.utils;

import android.util.Log;

import java.util.Objects;

/**
 * Runnable task which catches and logs any exception thrown by the wrapped runnable
 */
public class Task implements Runnable {

    // private statics
    private static final String TAG = "Task";

    // members
    protected final String mName;
    /**
     * Wrapped work; the constructor rejects null for it and for the name.
     */
    protected final Runnable mRunnable;

    /**
     * Create a runnable task
     *
     * @param name     Name of the task, used for log
     * @param runnable The task
     * @return The task
     */
    public static Task create(String name, Runnable runnable) {
        return new Task(name, runnable);
    }

    // protected C'tor
    protected Task(String name, Runnable runnable) {
        mName = Objects.requireNonNull(name);
        mRunnable = Objects.requireNonNull(runnable);
    }

    @Override
    public void run() {
        // Catches Exception only, so Errors still propagate and would end a fixed-delay schedule.
        try {
            mRunnable.run();
        } catch (Exception e) {
            // Log the exception instead of propagating it, so scheduled runs of this task go on.
            Log.w(TAG, "Task '" + mName + "' caught an exception.", e);
            // No rethrow!
        }
    }
}
