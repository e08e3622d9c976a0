package com.calvofen.promise.solve;

import com.calvofen.promise.Promise;

/**
 * Settles a promise. The first call wins; later ones are ignored.
 */
public interface Solver<T> {
    void resolve(T value);

    /**
     * Settles with the result of another promise, which is started for it.
     */
    void resolve(Promise<T> promise);

    /**
     * In Promise, null here becomes a NullPointerException so the rejection holds.
     */
    void reject(Throwable error);
}
