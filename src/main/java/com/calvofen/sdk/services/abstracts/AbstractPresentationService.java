/*
 * Base for presentation services that act through a REST API of type API and settle their promises
 * with a presentation of type T. An action builds a promise from a PresentationCall and fires an
 * HTTP call. Once that call succeeds, the solver is parked in a list. A later server event hands
 * the presentation to tryUnlock, which resolves every parked solver with it. The presentations
 * list is left to subclasses to fill.
 */
package com.calvofen.sdk.services.abstracts;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.services.AbstractCalvofenService;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.SdkEnvironmentHolder;
import com.calvofen.sdk.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * A presentation service: each action is a REST call whose promise settles when the server's echo
 * of it reaches the service.
 */
public abstract class AbstractPresentationService<T, API> extends AbstractCalvofenService {

    public interface PresentationCall<T, API> {
        void onCall(API service, Solver<T> solver) throws Throwable;
    }

    protected final List<T> presentations = new ArrayList<>();

    protected AbstractPresentationService(SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
    }

    protected abstract API service();

    protected String getConferenceId() {
        return getSDKService(ConferenceService.class).getConferenceId();
    }

    protected Promise<T> createPromise(PresentationCall<T, API> call) {
        return new Promise<>(solver -> call.onCall(service(), solver));
    }

    protected Promise<HttpHelper.HttpAnswer> internalCall(Call<ResponseBody> call) {
        return HttpHelper.promise(call, ServerErrorOrigin.UNDEFINED);
    }

    /**
     * Once the call succeeds, the solver waits in the list for the server's event.
     */
    protected void consumeInternalCall(Solver<T> solver, List<Solver<T>> solvers, Promise<HttpHelper.HttpAnswer> call) {
        // A failed HTTP call rejects at once and never enters the list. A successful one waits for
        // tryUnlock, so its promise stays pending until an event arrives.
        call.then(answer -> {
            synchronized (solvers) {
                solvers.add(solver);
            }
        }).error(solver::reject);
    }

    protected void tryUnlock(T presentation, List<Solver<T>> solvers) {
        List<Solver<T>> waiting;
        synchronized (solvers) {
            // Copies and clears under the lock, then resolves outside it. Solvers added while
            // resolving therefore wait for the next event, and each parked solver is resolved
            // once.
            waiting = new ArrayList<>(solvers);
            solvers.clear();
        }
        for (Solver<T> solver : waiting) solver.resolve(presentation);
    }
}
