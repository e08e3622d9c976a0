/*
 * Cancels the call-start subscription for the current conference, mirroring the subscribe request
 * with the same id lookup and the same outcome handling. It resolves with true when the request
 * completes without an error and rejects with the throwable otherwise.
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

public class UnsubscribeForCallStartPromiseable extends AbstractPromiseable<Boolean, IRestApiOutConference> {

    public UnsubscribeForCallStartPromiseable(ConferenceService parent,
                                              MediaDeviceService mediaDeviceService,
                                              IRestApiOutConference apiService,
                                              ConferenceInformation conferenceinformation,
                                              EventBus eventBus) {
        super(parent, mediaDeviceService, apiService, conferenceinformation, eventBus);
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiOutConference service) {
        return new Promise<>(solver -> {
            // When the conference information, its conference or the id is absent, the chain
            // yields "", so the request is still sent instead of failing on a null dereference.
            // Neither the response nor the body is read.
            HttpHelper.enqueue(service.unsubscribeFromCall(Opt.of(getInformation())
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
