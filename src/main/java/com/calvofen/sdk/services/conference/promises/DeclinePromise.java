/*
 * Declines a conference invitation through the conference access REST API. Unlike the other
 * conference promises, it takes the conference id directly and does not check that a conference is
 * current or joined. It resolves true on any successful HTTP answer. It rejects with the HTTP
 * error, tagged with the decline origin.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiConferenceAccess;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Declines the invitation to the given conference.
 */
public class DeclinePromise extends AbstractPromiseable<Boolean, IRestApiConferenceAccess> {

    private final String conferenceId;

    public DeclinePromise(ConferenceService parent, MediaDeviceService mediaDeviceService,
                          IRestApiConferenceAccess apiService,
                          ConferenceInformation conferenceInformation, EventBus eventBus,
                          String conferenceId) {
        super(parent, mediaDeviceService, apiService, conferenceInformation, eventBus);
        this.conferenceId = conferenceId;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiConferenceAccess service) {
        return new Promise<Boolean>(solver ->
                HttpHelper.promise(service.decline(conferenceId), ServerErrorOrigin.DECLINE)
                        .then(answer -> {
                            // The answer's content is ignored; the request succeeding alone gives
                            // true.
                            solver.resolve(true);
                        })
                        .error(solver::reject));
    }
}
