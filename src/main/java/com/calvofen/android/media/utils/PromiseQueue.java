/*
 * Runs promise-producing tasks one at a time on the main thread, in enqueue order. The public
 * enqueue wraps each task so that, once the task's promise settles, the caller's promise is
 * resolved or rejected and next() is posted. next() then drops the finished head and starts the
 * new one. Every queue change is posted to the main looper, so the head is the task that is
 * running.
 */
package com.calvofen.android.media.utils;

import android.os.Handler;
import android.os.Looper;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PromiseQueue {
    private final Handler handler;
    private final ConcurrentLinkedQueue<Runnable> queue;

    public PromiseQueue() {
        this.handler = new Handler(Looper.getMainLooper());
        this.queue = new ConcurrentLinkedQueue<>();
    }

    public <TYPE> Promise<TYPE> enqueue(RunnableNext<TYPE> next) {
        return new Promise<>(solver -> {
            // The task's own promise is only created when this runnable runs, so the task does not
            // start until it reaches the head.
            Runnable runnable = () -> new Promise<TYPE>(next::run)
                    .then(result -> {
                        solver.resolve(result);
                        handler.post(this::next);
                    }).error(error -> {
                        solver.reject(error);
                        handler.post(this::next);
                    });

            // Adding through a post keeps the add and the size check ordered against next() on the
            // same thread.
            handler.post(() -> enqueue(runnable));
        });
    }

    private void enqueue(Runnable runnable) {
        queue.add(runnable);

        // A size of 1 means nothing was running, so this task starts now; otherwise next() starts
        // it once the tasks ahead of it finish.
        if (queue.size() == 1) {
            handler.post(runnable);
        }
    }

    /**
     * For example, with A running and B waiting, A settling removes A and posts B.
     */
    private void next() {
        try {
            if (!queue.isEmpty()) {
                queue.remove();
            }
        } catch (NoSuchElementException ignored) {
            // No action needed
        }

        Runnable next = queue.peek();
        if (next != null) {
            handler.post(next);
        }
    }

    /**
     * The task must resolve or reject the solver, otherwise next() is never posted and the queue
     * stalls behind it.
     */
    public interface RunnableNext<TYPE> {
        void run(Solver<TYPE> solver);
    }
}
