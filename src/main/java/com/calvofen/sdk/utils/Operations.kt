/*
 * Runs promise-backed work one at a time per name. submit queues an entry holding the input, the
 * work and the caller's solver, and starts the work if the queue was empty. start runs the work
 * and passes its outcome to completed. completed settles every leading entry with the finished
 * input using that one outcome, rejects the stale middle entries, keeps the trailing run that
 * shares the newest input and starts that input's work. Queue changes happen under the Operations
 * monitor.
 */
package com.calvofen.sdk.utils

import com.calvofen.promise.Promise
import com.calvofen.promise.solve.PromiseSolver
import com.calvofen.promise.solve.Solver

class Operations {
    /**
     * Per-name queue; the head entry's input is the one whose work is in flight, and entries
     * settle only when completed runs.
     */
    private val running: MutableMap<String, List<Operation<*, *>>> = LinkedHashMap()

    /**
     * Submit a new encapsulated promise to the stack.
     * First one will be resolved immediately
     * others after will wait for the previous one to be solved before being executed
     *
     * If some promises are being cancelled, because a new one was inserted with a different input,
     * then their expected resolved value will lead to an error too.
     * Moreover, the inserted promise will not start until all the cancelled promises have
     * been rejected first
     */
    fun <I, O> submit(name: String, input: I, operation: PromiseSolver<O>): Promise<O> {
        return Promise<O> { given0: Solver<O> ->
            synchronized(
                this@Operations
            ) {
                val current = running.getOrPut(name) { emptyList() }
                running[name] = current + Operation(input, operation, given0)
                // A size of 1 means nothing was queued for this name, so nothing else will start
                // this work; otherwise a later completed call starts it.
                if (running[name]?.size == 1) {
                    start(name, input, operation)
                }
            }
        }
    }

    private fun <I, O> start(name: String, input: I, operation: PromiseSolver<O>) {
        // The input is captured so completed can match queued entries against the input that
        // actually ran.
        Promise<O>(operation)
            .then { resolve: O -> completed<I, O>(name, input, Result.success(resolve)) }
            .error { error: Throwable -> completed<I, O>(name, input, Result.failure(error)) }
    }

    private fun <I, O> completed(name: String, input: I, result: Result<O>) {
        synchronized(
            this@Operations
        ) {
            running[name]?.let { operations: List<Operation<*, *>> ->
                val current: List<Operation<*, *>> = operations.takeWhile { it.input == input }
                // For the queue [A, A, B, C, C], finishing A gives current [A, A], which share one
                // outcome, and remaining [B, C, C].
                val remaining = operations.subList(current.size, operations.size)

                val last = remaining.lastOrNull()
                val (toCancel, others) = when (last) {
                    // Nothing waits behind the finished run, so nothing is cancelled or restarted.
                    null -> emptyList<Operation<*, *>>() to emptyList()
                    else -> {
                        // keep the trailing run of operations sharing the last input, everything before it gets cancelled
                        val iCurrent = remaining.listIterator(remaining.size)
                        val locatedN =
                            iCurrent.run {
                                var located: Boolean
                                // Walks backward from the end until an input differs from last's
                                // or the start of the list is reached.
                                while (true) {
                                    if (!hasPrevious()) {
                                        located = true
                                        break
                                    }
                                    if (previous().input != last.input) {
                                        located = false
                                        break
                                    }
                                }
                                located
                            }
                        // True means every remaining entry shares last's input, so all are kept
                        // and none are cancelled.
                        if (locatedN) {
                            remaining.toList()
                        } else {
                            // previous() last returned the first differing entry, and next()
                            // returns it again so the cursor sits just after it; for [B, C, C],
                            // nextIndex is 1 and len is 2.
                            iCurrent.next()
                            val len = remaining.size - iCurrent.nextIndex()
                            when (len) {
                                0 -> emptyList()
                                else -> {
                                    val list = ArrayList<Operation<*, *>>(len)
                                    while (iCurrent.hasNext()) {
                                        list.add(iCurrent.next())
                                    }
                                    list
                                }
                            }
                        }.let { list ->
                            remaining.subList(0, remaining.size - list.size) to list
                        }
                    }
                }

                current.forEach { operation ->
                    when {
                        // A success resolves each solver with getOrNull; a failure rejects each
                        // one with the same throwable.
                        result.isSuccess -> (operation.solver as Solver<O>).resolve(result.getOrNull())
                        else -> result.exceptionOrNull()?.let { throwable -> (operation.solver as Solver<O>).reject(throwable) }
                    }
                }
                // Entries between the finished run and the trailing run are rejected, such as B in
                // [B, C, C].
                toCancel.forEach { operation ->
                    (operation.solver as Solver<O>).reject(
                        InterruptedException(
                            String.format(
                                INTERUPTED_ERROR_MESSAGE,
                                name,
                                operation.input
                            )
                        )
                    )
                }
                // The kept trailing run becomes the queue, and its head is the entry about to run,
                // so its completion settles the whole run.
                running[name] = others
                // For [B, C, C], this runs the work held by the last C entry, not the first.
                last?.let { operation -> start(name, operation.input, operation.exec as PromiseSolver<O>) }
            }
        }
    }

    /**
     * Queue entry that pairs the input used for matching with the work to run and the solver that
     * settles the caller's promise.
     */
    private class Operation<I, O>(
        val input: I,
        val exec: PromiseSolver<O>,
        val solver: Solver<O>,
    )

    companion object {
        /**
         * Filled with the queue name and the cancelled entry's input.
         */
        private const val INTERUPTED_ERROR_MESSAGE =
            "Operation [%s] with args %s was interupted by new call"
    }
}
