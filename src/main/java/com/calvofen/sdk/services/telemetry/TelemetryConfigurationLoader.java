/*
 * Loads the telemetry configuration once for any number of concurrent callers. Each call queues
 * its solver, and only the call that finds itself alone in the queue starts a
 * TelemetryConfigurationPromise. flush or error then hands that load's result or failure to every
 * solver queued by that time.
 */
package com.calvofen.sdk.services.telemetry;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.network.endpoints.IRestApiTelemetry;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.telemetry.promises.TelemetryConfigurationPromise;
import com.calvofen.sdk.services.telemetry.rest.TelemetryConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class TelemetryConfigurationLoader {

    private CopyOnWriteArrayList<Solver<TelemetryConfiguration>> awaiting = new CopyOnWriteArrayList<>();

    public Promise<TelemetryConfiguration> loadConfiguration(ConferenceService conferenceService,
                                                             MediaDeviceService mediaDeviceService,
                                                             IRestApiTelemetry iTelemetryEndpoint,
                                                             ConferenceInformation info,
                                                             EventBus eventBus) {
        return new Promise<>((solver) -> {
            // The add and the size check run under the same monitor that take uses, so after each
            // drain exactly one caller sees a size of 1. Example: call A adds (size 1) and starts
            // the load, then call B adds (size 2) and returns. When the load resolves, take
            // returns A and B, and both receive the configuration.
            synchronized (this) {
                pushSolver(solver);

                // a load is already running, this solver will be resolved with it
                if (1 < awaiting.size()) return;
            }

            new TelemetryConfigurationPromise(
                    conferenceService,
                    mediaDeviceService,
                    iTelemetryEndpoint,
                    info,
                    eventBus
            ).createPromise()
                    .then(this::flush)
                    .error(this::error);
        });
    }

    private void pushSolver(Solver<TelemetryConfiguration> solver) {
        this.awaiting.add(solver);
    }

    private void flush(TelemetryConfiguration config) {
        // The list is emptied before resolving, so the next call starts a fresh load instead of
        // joining a finished one.
        for (Solver<TelemetryConfiguration> solver : take()) {
            solver.resolve(config);
        }
    }

    /**
     * Copies the list and then clears it under the lock, so a solver is either in this batch or
     * starts a new load, never both.
     */
    private synchronized List<Solver<TelemetryConfiguration>> take() {
        List<Solver<TelemetryConfiguration>> taken = new ArrayList<>(awaiting);
        awaiting.clear();
        return taken;
    }

    private void error(Throwable error) {
        for (Solver<TelemetryConfiguration> solver : take()) {
            solver.reject(error);
        }
    }
}
