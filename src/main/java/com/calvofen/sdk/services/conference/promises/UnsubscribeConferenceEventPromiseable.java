/*
 * Unsubscribes from a conference's events by alias, the counterpart of the event subscription, and
 * passes null conference information to the base class. It resolves with true when the server call
 * succeeds and passes any error straight to the caller.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class UnsubscribeConferenceEventPromiseable extends AbstractPromiseable<Boolean, IRestApiOutConference> {

    private final String conferenceAlias;

    public UnsubscribeConferenceEventPromiseable(ConferenceService parent, MediaDeviceService mediaDeviceService,
                                                 IRestApiOutConference apiService,
                                                 String conferenceAlias,
                                                 EventBus eventBus) {
        super(parent, mediaDeviceService, apiService, null, eventBus);
        this.conferenceAlias = conferenceAlias;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiOutConference service) {
        return new Promise<Boolean>(solver -> {
            // Unlike the subscribe side, this goes through HttpHelper.promise with an UNDEFINED
            // error origin and posts no error event.
            HttpHelper.promise(service.unSubscribe(conferenceAlias), ServerErrorOrigin.UNDEFINED)
                    .then((answer) -> {
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }
}
