package com.calvofen.sdk.services;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.json.AckMessage;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.network.websocket.CalvofenWebSocket;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.session.WaitForSocket;

/**
 * The user's session: signing in with the app's info for the user, which gives the participant id,
 * and the socket the backend's events come through.
 */
public class SessionService extends AbstractCalvofenService {
    private ParticipantInfo participantInfo;
    private String participantId;
    private CalvofenWebSocket webSocket;

    public SessionService(SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
    }

    /**
     * Signs in and connects the socket; true once it is connected, false if it closed instead.
     */
    public Promise<Boolean> open(ParticipantInfo participantInfo) {
        CalvofenHttp http = getSdkEnvironmentHolder().getCalvofenHttp();
        return new Promise<>(solver -> http.identifyChain(participantInfo)
                .then((ThenPromise<Boolean, Boolean>) identified -> {
                    // Stored only once identification succeeds; a failed sign-in keeps the
                    // previous values.
                    this.participantInfo = participantInfo;
                    participantId = CalvofenPreferences.id();
                    // Made before connect() so it is in place before any connection event is
                    // posted.
                    WaitForSocket waitForSocket = new WaitForSocket(getEventBus()).init();
                    // A socket from an earlier open is unregistered and closed first, so only one
                    // is registered on the bus.
                    closeSocket();
                    webSocket = new CalvofenWebSocket(getSdkEnvironmentHolder().getSdk().getEnvironmentHolder(), http);
                    // Registered before connecting so it gets bus events from the start.
                    getEventBus().register(webSocket);
                    webSocket.connect();
                    return waitForSocket.await();
                })
                .then(connected -> {
                    solver.resolve(connected);
                })
                .error(solver::reject));
    }

    /**
     * Signs out and closes the socket.
     */
    public Promise<Boolean> close() {
        CalvofenHttp http = getSdkEnvironmentHolder().getCalvofenHttp();
        return new Promise<>(solver -> http.logout(participantId)
                .then(loggedOut -> {
                    // Socket and ids are cleared only after logout succeeds; on failure they are
                    // kept.
                    closeSocket();
                    participantId = null;
                    participantInfo = null;
                    solver.resolve(loggedOut);
                })
                .error(solver::reject));
    }

    private void closeSocket() {
        // Does nothing without a socket; unregisters before closing, so the closing socket gets no
        // more bus events.
        if (null != webSocket) {
            getEventBus().unregister(webSocket);
            webSocket.close(true);
            webSocket = null;
        }
    }

    /**
     * Acknowledges a server message over the socket, which holds it until it connects again when
     * it cannot be sent. False with no socket.
     */
    public boolean sendAck(AckMessage ack) {
        return null != webSocket && webSocket.sendAck(ack);
    }

    public String getParticipantId() {
        return participantId;
    }

    public ParticipantInfo getParticipantInfo() {
        return participantInfo;
    }
}
