/*
 * Builds a promise that asks the audio/video endpoint to start video for one remote participant,
 * after only checking that the client is in a conference. The request targets the conference held
 * in the information object and sends MediaBody(true, false), the reverse of the remote audio
 * call's (false, true).
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the server to start one remote participant's video. Unlike the audio variant, it has no
 * listener check of a voice conference and updates no local stream state. It only resolves true
 * once the server answers.
 */
public class StartRemoteVideoPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    /**
     * Per-instance logger named after the runtime class, so a subclass would log under its own
     * name.
     */
    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());

    private final ConferenceInformationHolder conferenceInformationHolder;
    /**
     * Participant whose video is requested; only its id is sent.
     */
    private final Participant participant;

    public StartRemoteVideoPromise(ConferenceService parent, MediaDeviceService mediaDeviceService,
                                  IRestApiAudioVideo apiService,
                                  ConferenceInformation conferenceInformation,
                                  EventBus eventBus,
                                  ConferenceInformationHolder conferenceInformationHolder,
                                  Participant participant) {
        super(parent, mediaDeviceService, apiService, conferenceInformation, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
        this.participant = participant;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiAudioVideo service) {
        return new Promise<Boolean>(solver -> {
            ConferenceInformation conferenceInformation = getInformation();

            // A null information object or a parent that is not in a conference rejects with
            // NotInConferenceException, and nothing is sent.
            if (null == conferenceInformation || !getParent().isInConference()) {
                logger.d("startVideo: not in conf");
                com.calvofen.promise.Promise.reject(solver, new NotInConferenceException());
                return;
            }

            // Server errors are tagged START_VIDEO and passed to the caller unchanged through
            // solver::reject.
            HttpHelper.promise(service.startMedia(conferenceInformation.getConference().getId(),
                    participant.getId(), new IRestApiAudioVideo.MediaBody(true, false)),
                    ServerErrorOrigin.START_VIDEO)
                    .then((answer) -> {
                        // The answer object is not read; any successful reply yields true.
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }
}
