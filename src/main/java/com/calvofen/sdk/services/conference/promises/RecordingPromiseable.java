/*
 * Base for the promises that start or stop recording of the current conference, with the direction
 * chosen by the start flag. It first checks that there is current conference information and that
 * the user is in the conference, rejecting with NotInConferenceException otherwise. It then makes
 * the matching REST call with its own error origin. Any successful answer resolves true; an HTTP
 * failure rejects with that error.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiRecording;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the server to start or stop recording the current conference.
 */
abstract class RecordingPromiseable extends AbstractPromiseable<Boolean, IRestApiRecording> {

    private final boolean start;

    RecordingPromiseable(boolean start, ConferenceService parent, MediaDeviceService mediaDeviceService,
                         IRestApiRecording apiService,
                         ConferenceInformation conferenceInformation, EventBus eventBus) {
        super(parent, mediaDeviceService, apiService, conferenceInformation, eventBus);
        this.start = start;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiRecording service) {
        return new Promise<Boolean>(solver -> {
            ConferenceInformation information = getInformation();
            if (null == information || !getParent().isInConference()) {
                // Returns right after rejecting, so no request is made without a conference.
                Promise.reject(solver, new NotInConferenceException());
                return;
            }
            String conferenceId = information.getConference().getId();
            // The flag picks both the endpoint and the error origin; for example, start false
            // calls stopRecording and tags failures STOP_RECORDING.
            HttpHelper.promise(start ? service.startRecording(conferenceId) : service.stopRecording(conferenceId),
                    start ? ServerErrorOrigin.START_RECORDING : ServerErrorOrigin.STOP_RECORDING)
                    .then(answer -> {
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }
}
