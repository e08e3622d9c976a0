/*
 * Starts and stops sharing the device screen in the current conference. Starting first checks that
 * a conference is current and joined and that a media engine exists. It then captures the screen
 * at the display's size and 15 frames per second, marks the conference information as sharing,
 * asks the server to share, and answers the offer the server returns. A failure at any later step
 * stops the capture and clears the flag. Stopping is handed to StopScreenSharePromise, which also
 * runs when the system ends the media projection.
 */
package com.calvofen.sdk.services;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.utils.PeerConnectionState;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiScreenShare;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.promises.StopScreenSharePromise;
import com.calvofen.sdk.services.screenshare.ScreenCapturerForegroundAndroid;
import com.calvofen.sdk.utils.HttpHelper;

/**
 * Sharing the local screen with the conference, from the media projection the user allowed.
 */
public class ScreenShareService extends AbstractCalvofenService {
    /**
     * Frame rate given to the screen capturer; the width and height come from the display metrics
     * instead.
     */
    private static final int FRAMES_PER_SECOND = 15;

    public ScreenShareService(SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
    }

    /**
     * Captures the screen under the foreground service, then shares it on the server, whose new
     * offer is answered.
     */
    public Promise<Boolean> startScreenShare(Intent mediaProjectionPermissionResultData) {
        return new Promise<>(solver -> {
            ConferenceService conference = getSDKService(ConferenceService.class);
            ConferenceInformation information = conference.getCurrentConference();
            MediaSDK media = getSDKService(MediaDeviceService.class).getMedia();
            // With no current conference, or one that is not joined, the body throws
            // NotInConferenceException before anything is captured.
            if (null == information || !conference.isInConference()) {
                throw new NotInConferenceException();
            }
            if (null == media) {
                throw new MediaEngineException("media is null");
            }
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            // Capture runs under a foreground service built from the permission result. When the
            // system stops the projection, onStop runs a full stop so the server and the sharing
            // flag follow.
            media.startScreenCapturer(new ScreenCapturerForegroundAndroid(mediaProjectionPermissionResultData, new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopScreenShare().execute();
                }
            }), display.widthPixels, display.heightPixels, FRAMES_PER_SECOND);
            // Set before the server answers, so the flag is already true while the request is in
            // flight; the error branch below clears it.
            information.setScreenShareOn(true);
            // The REST call names the conference by id, and its answer carries the server's offer
            // for the local peer connection.
            HttpHelper.promise(getWebService(IRestApiScreenShare.class, information).startScreenShare(information.getConference().getId()),
                    ServerErrorOrigin.START_SCREENSHARE)
                    .then((ThenPromise<HttpHelper.HttpAnswer, Boolean>) answer -> {
                        // The answer's object is cast to MediaResponse, whose participant id,
                        // description, candidates and state feed answerOffer; the Boolean it
                        // yields settles the outer promise.
                        MediaResponse response = (MediaResponse) answer.object;
                        return conference.answerOffer(information, response.participantId, response.description,
                                response.candidates, PeerConnectionState.from(response.state));
                    })
                    .then(solver::resolve)
                    .error(error -> {
                        // Whether the server request or the offer answer fails, capture stops and
                        // the flag returns to false before rejecting, so a failed start leaves no
                        // capture running.
                        media.stopScreenCapturer();
                        information.setScreenShareOn(false);
                        solver.reject(error);
                    });
        });
    }

    /**
     * Reads the current conference twice, once for the web service and once for the promise; with
     * no current conference both receive null.
     */
    public Promise<Boolean> stopScreenShare() {
        ConferenceService conference = getSDKService(ConferenceService.class);
        return new StopScreenSharePromise(conference, getSDKService(MediaDeviceService.class),
                getWebService(IRestApiScreenShare.class, conference.getCurrentConference()),
                conference.getCurrentConference(), getEventBus()).createPromise();
    }
}
