/*
 * Builds a promise that starts the local camera, asks the server to start this client's video, and
 * then answers the media description that comes back. The checks run in order: media engine
 * present, in a conference, video not already STARTED. Each failed check rejects before any camera
 * or network work. The requested-own-video flag is set before the request; on any later failure
 * the flag is cleared again and stopVideo is called before rejecting.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.camera.CameraContext;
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

/**
 * Starts the local participant's camera, front or back, then the video on the server, whose new
 * offer is answered. The holder's video state goes from STOPPED to STARTED.
 */
public class StartVideoPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private final MediaDeviceService mediaDeviceService;
    /**
     * True picks the camera context's front camera name, false the back one.
     */
    private final boolean front;
    private final ConferenceInformationHolder conferenceInformationHolder;

    public StartVideoPromise(ConferenceService parent, MediaDeviceService mediaDeviceService,
                             IRestApiAudioVideo apiService,
                             ConferenceInformation conferenceInformation,
                             EventBus eventBus, boolean front,
                             ConferenceInformationHolder conferenceInformationHolder) {
        super(parent, mediaDeviceService, apiService, conferenceInformation, eventBus);
        this.mediaDeviceService = mediaDeviceService;
        this.front = front;
        this.conferenceInformationHolder = conferenceInformationHolder;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiAudioVideo service) {
        return new Promise<Boolean>(solver -> {
            MediaSDK mediaSDK = getMedia();
            ConferenceInformation conferenceInformation = getInformation();
            // Checked first, so a missing media engine is reported even when the client is not in
            // a conference.
            if (null == mediaSDK) {
                Promise.reject(solver, new MediaEngineException("media is null"));
                return;
            }
            if (null == conferenceInformation || !getParent().isInConference()) {
                Promise.reject(solver, new NotInConferenceException());
                return;
            }
            // Only STARTED short-circuits to true with no request; STARTING, STOPPING and STOPPED
            // all go on to start the camera.
            if (MediaState.STARTED.equals(conferenceInformation.getVideoState())) {
                solver.resolve(true);
                return;
            }
            CameraContext<?> camera = mediaDeviceService.getCameraContext();
            // A false return from the media engine rejects before the flag is set or any request
            // is sent.
            if (!mediaSDK.startVideo(front ? camera.getFrontCameraName() : camera.getBackCameraName())) {
                Promise.reject(solver, new MediaEngineException("camera could not start"));
                return;
            }
            conferenceInformation.setRequestedOwnVideo(true);
            HttpHelper.promise(service.startVideo(conferenceInformation.getConference().getId(),
                    CalvofenPreferences.id()), ServerErrorOrigin.START_VIDEO)
                    .then(answer -> {
                        // The answer's object is cast to MediaResponse; its participant id,
                        // description, candidates and state feed the local media answer.
                        MediaResponse response = (MediaResponse) answer.object;
                        return createMediaAnswer(response.participantId, response.description,
                                response.candidates, response.state);
                    })
                    .then(started -> {
                        // The state changes only after the media answer step succeeds, and it is
                        // set together with the event bus.
                        conferenceInformationHolder.setVideoState(conferenceInformation, MediaState.STARTED, getEventBus());
                        solver.resolve(started);
                    })
                    .error(error -> {
                        // Reached when the request or the answer step fails; it undoes the camera
                        // start and the flag before rejecting.
                        mediaSDK.stopVideo();
                        conferenceInformation.setRequestedOwnVideo(false);
                        solver.reject(error);
                    });
        });
    }
}
