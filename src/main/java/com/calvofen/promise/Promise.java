/*
 * Each then() builds a new lazy promise whose body subscribes to its parent, so starting the last
 * link walks back up the chain and runs each body once, and settlement then flows forward through
 * the waiters. State is guarded by the promise's monitor, but waiters are called after the lock is
 * released, so callbacks never run while it is held. The Settle solver lets a step or body resolve
 * with another promise, which is started and adopted.
 */
package com.calvofen.promise;

import com.calvofen.promise.solve.ErrorPromise;
import com.calvofen.promise.solve.PromiseSolver;
import com.calvofen.promise.solve.Solver;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.promise.solve.ThenSolve;
import com.calvofen.promise.solve.ThenVoid;

import java.util.ArrayList;
import java.util.List;

/**
 * A lazy promise: its body runs once, when a chain that holds it is started by error() or
 * execute(). A throw in the body or in a step rejects what follows; the first settle wins; the
 * callbacks run on the thread that settles.
 */
public class Promise<T> {
    private final PromiseSolver<T> mBody;
    private boolean mStarted;
    private boolean mSettled;
    private T mValue;
    private Throwable mError;
    /**
     * Waiters registered before settlement; emptied once settled, after which new subscribers are
     * told at once from mValue and mError.
     */
    private final List<Solver<T>> mWaiting = new ArrayList<>();

    public Promise(PromiseSolver<T> body) {
        mBody = body;
    }

    public static <T> Promise<T> resolve(T value) {
        return new Promise<>(solver -> solver.resolve(value));
    }

    public static <T> Promise<T> reject(Throwable error) {
        return new Promise<>(solver -> solver.reject(error));
    }

    public static void reject(Solver<?> solver, Throwable error) {
        solver.reject(error);
    }

    public <O> Promise<O> then(ThenPromise<T, O> then) {
        return new Promise<>(next -> subscribe(new Settle<T>() {
            @Override
            public void resolve(T value) {
                try {
                    @SuppressWarnings("unchecked")
                    Promise<O> result = (Promise<O>) then.call(value);
                    // A step returning null resolves the next promise with null; a returned
                    // promise is adopted, so it is started and its outcome passed on.
                    if (result == null) {
                        next.resolve((O) null);
                    } else {
                        next.resolve(result);
                    }
                } catch (Throwable error) {
                    next.reject(error);
                }
            }

            @Override
            public void reject(Throwable error) {
                next.reject(error);
            }
        }));
    }

    public Promise<Void> then(ThenVoid<T> then) {
        // ThenVoid is a ThenPromise whose call returns null, so this reuses the adopting overload
        // and the chain continues with null.
        return then((ThenPromise<T, Void>) then);
    }

    public <O> Promise<O> then(ThenSolve<T, O> then) {
        return new Promise<>(next -> subscribe(new Settle<T>() {
            @Override
            public void resolve(T value) {
                try {
                    // The step owns settling next; if it neither resolves nor rejects, the chain
                    // stalls and downstream callbacks never run.
                    then.call(value, next);
                } catch (Throwable error) {
                    next.reject(error);
                }
            }

            @Override
            public void reject(Throwable error) {
                next.reject(error);
            }
        }));
    }

    /**
     * Starts the chain; the callback is told if it is rejected.
     */
    public void error(ErrorPromise error) {
        subscribe(new Settle<T>() {
            @Override
            public void resolve(T value) {
            }

            @Override
            public void reject(Throwable throwable) {
                error.onError(throwable);
            }
        });
    }

    /**
     * Starts the chain and ignores its result.
     */
    public void execute() {
        // An empty error callback still subscribes, which is what starts the body.
        error(error -> { });
    }

    /**
     * Adds a waiter, runs the body on the first one, and tells the waiter at once if already
     * settled.
     */
    private void subscribe(Solver<T> waiter) {
        boolean settled;
        boolean start;
        synchronized (this) {
            settled = mSettled;
            if (!settled) {
                mWaiting.add(waiter);
            }
            // The first subscriber of any kind runs the body; later ones only wait, so the body
            // never runs twice.
            start = !mStarted;
            mStarted = true;
        }
        if (settled) {
            tell(waiter);
        } else if (start) {
            Settle<T> solver = new Settle<T>() {
                @Override
                public void resolve(T value) {
                    settle(value, null);
                }

                @Override
                public void reject(Throwable error) {
                    // Null errors are replaced because tell() treats a null mError as success and
                    // would otherwise resolve instead of reject.
                    settle(null, error == null ? new NullPointerException("rejected with null") : error);
                }
            };
            try {
                mBody.onCall(solver);
            } catch (Throwable error) {
                solver.reject(error);
            }
        }
    }

    private void settle(T value, Throwable error) {
        List<Solver<T>> waiting;
        synchronized (this) {
            if (mSettled) {
                return;
            }
            mSettled = true;
            mValue = value;
            mError = error;
            // Waiters are copied and cleared under the lock and called after it, so a waiter that
            // subscribes again sees mSettled and is told directly.
            waiting = new ArrayList<>(mWaiting);
            mWaiting.clear();
        }
        for (Solver<T> waiter : waiting) {
            tell(waiter);
        }
    }

    private void tell(Solver<T> waiter) {
        if (mError != null) {
            waiter.reject(mError);
        } else {
            waiter.resolve(mValue);
        }
    }

    /**
     * A solver that adopts a promise by starting it and settling with its result.
     */
    private abstract static class Settle<T> implements Solver<T> {
        @Override
        public void resolve(Promise<T> promise) {
            if (promise == null) {
                resolve((T) null);
                return;
            }
            // Subscribing starts the adopted promise if nothing else has, which is how a returned
            // promise's lazy body gets to run.
            promise.subscribe(new Settle<T>() {
                @Override
                public void resolve(T value) {
                    Settle.this.resolve(value);
                }

                @Override
                public void reject(Throwable error) {
                    Settle.this.reject(error);
                }
            });
        }
    }
}
