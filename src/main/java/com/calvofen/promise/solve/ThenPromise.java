package com.calvofen.promise.solve;

import com.calvofen.promise.Promise;

/**
 * A step whose result is the promise it returns; null resolves the step with null.
 */
public interface ThenPromise<T, O> {
    /**
     * A throw here rejects the next promise instead of escaping.
     */
    Promise<? extends O> call(T value) throws Throwable;
}
