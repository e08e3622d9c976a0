package com.calvofen.promise.solve;

import com.calvofen.promise.Promise;

/**
 * A step that returns nothing: the chain goes on with null once it ran.
 */
public interface ThenVoid<T> extends ThenPromise<T, Void> {
    /**
     * A throw here rejects the chain, as in any other step.
     */
    void onCall(T value) throws Throwable;

    @Override
    default Promise<Void> call(T value) throws Throwable {
        onCall(value);
        return null;
    }
}
