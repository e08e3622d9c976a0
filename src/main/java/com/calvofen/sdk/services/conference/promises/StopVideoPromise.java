/*
 * Stops the local camera video and informs the server, tracking progress in the conference's video
 * state. The state must be STARTED on entry, is set to STOPPING before the request, and becomes
 * STOPPED after the request settles either way. The media engine's video is stopped before any
 * network work, again on success and again on failure. A successful answer posts a
 * StopVideoAnswerEvent with true and is turned into the result by createMediaAnswer; a failure
 * rejects with the server error.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.sdk.StopVideoAnswerEvent;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.services.media.MediaState;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class StopVideoPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private final static CalvofenLogger Logger = new CalvofenLogger("StopVideoPromise");

    /**
     * Video state changes go through the holder together with the event bus rather than being set
     * on the information directly.
     */
    private final ConferenceInformationHolder conferenceInformationHolder;

    public StopVideoPromise(ConferenceService parent, MediaDeviceService mediaDeviceService,
                            IRestApiAudioVideo apiService,
                            ConferenceInformation conferenceInformation,
                            EventBus eventBus,
                            ConferenceInformationHolder conferenceInformationHolder) {
        super(parent, mediaDeviceService, apiService, conferenceInformation, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiAudioVideo service) {
        return new Promise<Boolean>(solver -> {
            log("stoppping video");
            MediaSDK mediaSDK = getMedia();
            ConferenceInformation conferenceInformation = getInformation();

            // With no media engine there is nothing to stop, so this rejects before any state
            // check.
            if (null == mediaSDK) {
                Logger.d("stopVideo: media is null");
                com.calvofen.promise.Promise.reject(solver, new MediaEngineException("media is null"));
                return;
            }

            // Only STARTED video may be stopped; for example, a state of STOPPING left by a call
            // still in flight makes this call reject. When conference information is null, the
            // state is not checked at all.
            if (null != conferenceInformation && !MediaState.STARTED.equals(conferenceInformation.getVideoState())) {
                log("stopping video failed : maybe already in some...");
                com.calvofen.promise.Promise.reject(solver, new IllegalStateException("can not stop video, pending ?"));
                return;
            }
            // Local video stops here, before the conference check, so outside a conference the
            // camera still stops even though the promise rejects with NotInConferenceException.
            mediaSDK.stopVideo();

            if (null == conferenceInformation || !getParent().isInConference()) {
                Logger.d("stopVideo: not in conf");
                com.calvofen.promise.Promise.reject(solver, new NotInConferenceException());
                return;
            }

            // The own-video request flag is cleared and STOPPING is posted before the request, so
            // a second call made during the request fails the STARTED check.
            conferenceInformation.setRequestedOwnVideo(false);
            conferenceInformationHolder.setVideoState(conferenceInformation, MediaState.STOPPING, getEventBus());

            // The target is the own user's id from preferences, with the video flags (true,
            // false).
            HttpHelper.promise(service.stopMedia(conferenceInformation.getConference().getId(),
                    CalvofenPreferences.id(), new IRestApiAudioVideo.MediaBody(true, false)),
                    ServerErrorOrigin.STOP_VIDEO)
                    .then((ThenPromise<HttpHelper.HttpAnswer, Boolean>) answer -> {
                        MediaResponse response = (MediaResponse) answer.object;
                        // After the server confirms, local video is stopped again and the request
                        // flag is cleared again.
                        mediaSDK.stopVideo();
                        conferenceInformation.setRequestedOwnVideo(false);

                        StopVideoAnswerEvent event = new StopVideoAnswerEvent(true);
                        getEventBus().post(event);

                        return createMediaAnswer(response.participantId,
                                response.description, response.candidates, response.state);
                    }).then(b -> {
                // This stage receives the Boolean produced by the first stage, marks the video
                // STOPPED and resolves with that value.
                conferenceInformationHolder.setVideoState(conferenceInformation, MediaState.STOPPED, getEventBus());
                solver.resolve(b);
            }).error(e -> {
                // A failure still stops local video and sets the state to STOPPED, so a failed
                // request does not leave it at STOPPING. No StopVideoAnswerEvent is posted on this
                // path.
                mediaSDK.stopVideo();

                conferenceInformationHolder.setVideoState(conferenceInformation, MediaState.STOPPED, getEventBus());

                solver.reject(e);
            });
        });
    }
}
