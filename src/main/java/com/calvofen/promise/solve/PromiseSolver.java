package com.calvofen.promise.solve;

/**
 * The body of a promise: it settles the solver it is given, now or later, from any thread.
 */
public interface PromiseSolver<T> {
    /**
     * A throw here rejects the promise, as a reject call would.
     */
    void onCall(Solver<T> solver) throws Throwable;
}
