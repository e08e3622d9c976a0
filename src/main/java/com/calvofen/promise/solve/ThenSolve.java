package com.calvofen.promise.solve;

/**
 * A step that settles the next promise through the solver it is given.
 */
public interface ThenSolve<T, O> {
    /**
     * Left unsettled, the solver stops the chain: later steps never run.
     */
    void call(T value, Solver<O> solver) throws Throwable;
}
