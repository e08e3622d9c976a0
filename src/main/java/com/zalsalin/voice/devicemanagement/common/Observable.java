package com.zalsalin.voice.devicemanagement.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps observers by key and passes each event to all of them, in the order they were added.
 */
public class Observable<T> {
    /**
     * Insertion order is kept; replacing an observer under an existing key keeps that key's
     * original place.
     */
    private final Map<Object, Observer<T>> mObservers = new LinkedHashMap<>();

    /**
     * A second observer under the same key replaces the first.
     */
    public void addObserver(Object key, Observer<T> observer) {
        synchronized (mObservers) {
            mObservers.put(key, observer);
        }
    }

    public void removeObserver(Object key) {
        synchronized (mObservers) {
            mObservers.remove(key);
        }
    }

    protected void removeAllObservers() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

    protected boolean containsAnyObserver() {
        synchronized (mObservers) {
            return !mObservers.isEmpty();
        }
    }

    /**
     * Observers are called outside the lock, so one may add or remove observers while notified.
     */
    protected void notifyOnEvent(T event) {
        List<Observer<T>> observers;
        synchronized (mObservers) {
            // Snapshot: an observer removed during notification still gets this event; one added
            // during it does not.
            observers = new ArrayList<>(mObservers.values());
        }
        for (Observer<T> observer : observers) {
            observer.onEvent(event);
        }
    }
}
