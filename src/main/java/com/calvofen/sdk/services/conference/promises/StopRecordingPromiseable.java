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
 * Asks the server to stop recording the current conference.
 */
public class StopRecordingPromiseable extends AbstractPromiseable<Boolean, IRestApiRecording> {

    public StopRecordingPromiseable(ConferenceService parent, MediaDeviceService mediaDeviceService,
                                  IRestApiRecording apiService,
                                  ConferenceInformation conferenceInformation, EventBus eventBus) {
        super(parent, mediaDeviceService, apiService, conferenceInformation, eventBus);
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiRecording service) {
        return new Promise<Boolean>(solver -> {
            ConferenceInformation information = getInformation();
            if (null == information || !getParent().isInConference()) {
                Promise.reject(solver, new NotInConferenceException());
                return;
            }
            HttpHelper.promise(service.stopRecording(information.getConference().getId()),
                    ServerErrorOrigin.STOP_RECORDING)
                    .then(answer -> {
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }
}
