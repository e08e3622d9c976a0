/*
 * Registers for the call-start notification of the current conference. It resolves with true when
 * the request completes without error and rejects with the throwable otherwise.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;

public class SubscribeForCallStartPromiseable extends AbstractPromiseable<Boolean, IRestApiOutConference> {
    public SubscribeForCallStartPromiseable(ConferenceService parent, MediaDeviceService mediaDeviceService,
                                            IRestApiOutConference apiService,
                                            ConferenceInformation conferenceinformation,
                                            EventBus eventBus) {
        super(parent, mediaDeviceService, apiService, conferenceinformation, eventBus);
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiOutConference service) {
        return new Promise<>(solver -> {
            // Opt walks from the conference information to its conference and then to its id. If
            // any step is missing, "" is sent as the id instead of throwing, so the request is
            // made even without a conference. Response and body are ignored; only the error
            // decides the outcome.
            HttpHelper.enqueue(service.subscribeForCall(Opt.of(getInformation())
                    .then(ConferenceInformation::getConference).then(Conference::getId).or("")), (response, body, e) -> {
                if (null != e) {
                    solver.reject(e);
                } else {
                    solver.resolve(true);
                }
            });
        });
    }
}
