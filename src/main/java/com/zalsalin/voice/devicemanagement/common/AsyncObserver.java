/*
 * Wraps an observer so that each event is handed to an executor as a named task that calls the
 * wrapped observer. The thread and timing of delivery therefore follow the executor, not the
 * caller of onEvent.
 */
package com.zalsalin.voice.devicemanagement.common;

import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Passes each event on to another observer on the given executor.
 */
public class AsyncObserver<T> implements Observer<T> {
    private final String mName;
    private final Observer<T> mObserver;
    private final Executor mExecutor;

    public AsyncObserver(String name, Observer<T> observer, Executor executor) {
        // All three arguments are required, so a null throws NullPointerException here at
        // construction rather than at the first event.
        mName = Objects.requireNonNull(name);
        mObserver = Objects.requireNonNull(observer);
        mExecutor = Objects.requireNonNull(executor);
    }

    @Override
    public void onEvent(T event) {
        mExecutor.execute(Task.create(mName, () -> mObserver.onEvent(event)));
    }
}
