/*
 * Base for the promises that start or stop the local microphone in the current conference, with
 * the direction fixed by the start flag. The engine is switched and the audio state recorded
 * first, and then the server is told this participant's new media state. The server's response
 * updates the local participant's stream wrapper and is answered through createMediaAnswer, whose
 * result settles the promise. Without a media engine, conference information or a joined
 * conference, it rejects with NotInConferenceException and changes nothing.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.stream.FakeMediaStreamWrapper;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.SessionService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.services.media.MediaState;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts or stops the local participant's audio: the engine first, then the server, whose new
 * offer is answered.
 */
abstract class LocalAudioPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private final boolean start;
    private final SessionService sessionService;
    /**
     * Told whether the local participant's audio is now stopped, once the server has responded.
     */
    private final FakeMediaStreamWrapper mediaStreamWrapper;

    LocalAudioPromise(boolean start, ConferenceService parent, SessionService sessionService,
                      MediaDeviceService mediaDeviceService, IRestApiAudioVideo apiService,
                      ConferenceInformation conferenceInformation, EventBus eventBus,
                      ConferenceInformationHolder conferenceInformationHolder,
                      FakeMediaStreamWrapper mediaStreamWrapper) {
        super(parent, mediaDeviceService, apiService, conferenceInformation, eventBus);
        this.start = start;
        this.sessionService = sessionService;
        this.mediaStreamWrapper = mediaStreamWrapper;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiAudioVideo service) {
        return new Promise<Boolean>(solver -> {
            MediaSDK media = getMedia();
            ConferenceInformation information = getInformation();
            if (null == media || null == information || !getParent().isInConference()) {
                Promise.reject(solver, new NotInConferenceException());
                return;
            }
            // The engine and the recorded state change before the server answers, so both already
            // reflect the request while it is in flight.
            if (start) media.startAudio();
            else media.stopAudio();
            information.setAudioState(start ? MediaState.STARTED : MediaState.STOPPED);
            String id = sessionService.getParticipantId();
            // The same body is sent for start and stop; only the endpoint and the error origin
            // differ.
            IRestApiAudioVideo.MediaBody body = new IRestApiAudioVideo.MediaBody(false, true);
            String conferenceId = information.getConference().getId();
            HttpHelper.promise(start ? service.startMedia(conferenceId, id, body) : service.stopMedia(conferenceId, id, body),
                    start ? ServerErrorOrigin.START_AUDIO : ServerErrorOrigin.STOP_AUDIO)
                    .then(answer -> {
                        MediaResponse response = (MediaResponse) answer.object;
                        // The local participant is looked up by the session's id. If it is not in
                        // the participant list, the wrapper update is skipped but the media answer
                        // still goes ahead.
                        Participant me = getParent().findParticipantById(id);
                        // !start gives the stopped flag: true after a stop, false after a start.
                        if (null != me) mediaStreamWrapper.onParticipantUpdatedStoppedAudio(me, !start);
                        return createMediaAnswer(response.participantId, response.description,
                                response.candidates, response.state);
                    })
                    .then(solver::resolve)
                    .error(solver::reject);
        });
    }
}
