/*
 * Turns socket state events from an EventBus into a one-shot Promise. CONNECTED resolves true and
 * CLOSED resolves false, and either one unregisters the listener; other states are ignored. init
 * must register the instance before any event can arrive. An event received before await is stored
 * and replayed once await supplies the solver.
 */
package com.calvofen.sdk.services.session;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.services.authenticate.WebSocketState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaitForSocket {

    private Solver<Boolean> solver;

    private SocketStateChangeEvent socketStateBeforeSolver;

    private final EventBus eventBus;

    public WaitForSocket(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public WaitForSocket init() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        return this;
    }


    public Promise<Boolean> await() {
        return new Promise<>((solver) -> {
            this.solver = solver;
            // Replays the stored event now that a solver exists, so the promise may resolve at
            // once.
            if (null != socketStateBeforeSolver) onEvent(socketStateBeforeSolver);
        });
    }

    private void unregister() {
        if (!eventBus.isRegistered(this)) return;
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketStateChangeEvent event) {
        if (null == solver) {
            // Only the latest early event is kept; each new one overwrites the last.
            this.socketStateBeforeSolver = event;
            return;
        }

        if (WebSocketState.CONNECTED.equals(event.state)) {
            solver.resolve(true);
            unregister();
        } else if (WebSocketState.CLOSED.equals(event.state)) {
            solver.resolve(false);
            unregister();
        }
    }
}
