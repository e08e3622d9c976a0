package com.calvofen.promise.solve;

/**
 * The end of a chain: told of a rejection anywhere in it.
 */
public interface ErrorPromise {
    /**
     * Runs on the thread that settled the rejection.
     */
    void onError(Throwable error);
}
