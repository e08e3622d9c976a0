/*
 * Stops the local screen share by halting the screen capturer locally, then telling the server to
 * stop sharing for the current conference. Whether the server succeeds or fails, the conference
 * information is marked as screen share off. A StopScreenShareAnswerEvent carrying the outcome is
 * then posted, so listeners hear of both results. On success the promise settles with what
 * createMediaAnswer builds from the server's media response.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.sdk.StopScreenShareAnswerEvent;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiScreenShare;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class StopScreenSharePromise extends AbstractPromiseable<Boolean, IRestApiScreenShare> {

    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());

    public StopScreenSharePromise(ConferenceService parent, MediaDeviceService mediaDeviceService,
                                  IRestApiScreenShare apiService,
                                  ConferenceInformation conferenceInformation,
                                  EventBus eventBus) {
        super(parent, mediaDeviceService, apiService, conferenceInformation, eventBus);
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiScreenShare service) {
        return new Promise<Boolean>(solver -> {
            ConferenceInformation conferenceInformation = getInformation();
            // The media engine may be null, so every capturer call below checks it first.
            MediaSDK mediaSDK = getMedia();

            // Outside a conference the screen capturer is stopped as cleanup. The caller still gets
            // NotInConferenceException.
            if (null == conferenceInformation || !getParent().isInConference()) {
                logger.d("stopScreenShare: not in conf");

                if (null != mediaSDK)
                    mediaSDK.stopScreenCapturer();

                com.calvofen.promise.Promise.reject(solver, new NotInConferenceException());
                return;
            }

            // The id is read from this snapshot of the conference information and reused for the
            // request further down.
            String conferenceId = conferenceInformation.getConference().getId();
            // This second membership check goes through the base class's isInConference and, like
            // the first, stops the capturer before rejecting.
            if (!isInConference()) {
                logger.d("stopScreenShare: not in conf");

                if (null != mediaSDK)
                    mediaSDK.stopScreenCapturer();

                com.calvofen.promise.Promise.reject(solver, new NotInConferenceException());
                return;
            }

            // With no media engine, the request is never sent and the screen share flag is left as
            // it was.
            if (!hasMedia()) {
                logger.d("stopScreenShare: media is null");
                com.calvofen.promise.Promise.reject(solver, new MediaEngineException("media is null"));
                return;
            }

            // The capturer is stopped before the request goes out, so local capture ends even if
            // the server call then fails.
            if (null != mediaSDK)
                mediaSDK.stopScreenCapturer();

            HttpHelper.promise(service.stopScreenShare(conferenceId), ServerErrorOrigin.STOP_SCREENSHARE)
                    .then((answer) -> {
                        // The answer object is cast to MediaResponse, and its participant id,
                        // description, candidates and state feed createMediaAnswer.
                        MediaResponse response = (MediaResponse) answer.object;

                        // The capturer is stopped once more after the server confirms.
                        if (null != mediaSDK)
                            mediaSDK.stopScreenCapturer();

                        conferenceInformation.setScreenShareOn(false);

                        StopScreenShareAnswerEvent event = new StopScreenShareAnswerEvent(true);
                        getEventBus().post(event);

                        solver.resolve(createMediaAnswer(response.participantId,
                                response.description, response.candidates, response.state));
                    })
                    .error((error) -> {
                        // On failure the flag is still cleared and a false event is posted before
                        // the error goes to the caller, so local state reads as not sharing either
                        // way.
                        conferenceInformation.setScreenShareOn(false);

                        StopScreenShareAnswerEvent event = new StopScreenShareAnswerEvent(false);
                        getEventBus().post(event);

                        solver.reject(error);
                    });
        });
    }
}
