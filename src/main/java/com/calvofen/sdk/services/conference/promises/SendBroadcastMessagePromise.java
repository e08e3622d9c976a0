/*
 * Wraps one broadcast request to the messaging endpoint in a promise that resolves true once the
 * server answers. No conference-state check is made here: the id and text given at construction
 * are sent as they are. Server failures are tagged SEND and passed straight to the caller.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiMessaging;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends a message to everyone in the given conference.
 */
public class SendBroadcastMessagePromise extends AbstractPromiseable<Boolean, IRestApiMessaging> {

    /**
     * Conference the broadcast is addressed to; it is sent as given rather than read from the
     * current conference information.
     */
    private final String conferenceId;
    private final String message;

    public SendBroadcastMessagePromise(ConferenceService parent, MediaDeviceService mediaDeviceService,
                                       IRestApiMessaging apiService,
                                       ConferenceInformation conferenceInformation, EventBus eventBus,
                                       String conferenceId, String message) {
        super(parent, mediaDeviceService, apiService, conferenceInformation, eventBus);
        this.conferenceId = conferenceId;
        this.message = message;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiMessaging service) {
        return new Promise<Boolean>(solver ->
                HttpHelper.promise(service.broadcast(conferenceId, new IRestApiMessaging.Message(message)),
                        ServerErrorOrigin.SEND)
                        .then(answer -> {
                            // The answer is not read; reaching this step is the only success
                            // signal.
                            solver.resolve(true);
                        })
                        .error(solver::reject));
    }
}
