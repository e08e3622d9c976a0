/*
 * Pushes a video forwarding change for the current conference and resolves a Boolean promise with
 * whether it took effect. Each setting left null in the options falls back to the value cached in
 * the conference's VideoForwarding. The merged settings are then validated, and a request is sent
 * only when they differ from the cached ones. After a 2xx answer, the cached strategy and maximum
 * are overwritten, so later calls compare against the new values.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.exceptions.ErrorMessages;
import com.calvofen.sdk.models.VideoForwardingStrategy;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiConferenceAccess;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.builders.VideoForwardingOptions;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.VideoForwarding;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class VideoForwardingPromiseable extends AbstractPromiseable<Boolean, IRestApiConferenceAccess> {


    /**
     * Requested settings; a null getter means the current cached value is kept for that setting.
     */
    private final VideoForwardingOptions options;

    public VideoForwardingPromiseable(ConferenceService conferenceService,
                                      MediaDeviceService mediaDevicecService,
                                      IRestApiConferenceAccess restAPI,
                                      ConferenceInformation information,
                                      EventBus eventBus,
                                      VideoForwardingOptions options) {
        super(conferenceService, mediaDevicecService, restAPI, information, eventBus);
        this.options = options;
    }

    @Override
    protected Promise<Boolean> createPromise(final IRestApiConferenceAccess irestapi) {
        return new Promise<Boolean>(solver -> {
            // Read once when the promise runs, so validation, the request and the cache update
            // below all use the same information object.
            final ConferenceInformation information = getInformation();
            VideoForwardingStrategy videoForwardingStrategy;
            int maxVideoForwarding;
            List<String> participants;
            // Every exception thrown in this block, including the missing-conference case, rejects
            // the promise instead of escaping the executor.
            try {
                if (information == null) {
                    throw new NotInConferenceException();
                }
                VideoForwarding videoForwarding = information.getVideoForwarding();
                // For example, options giving only a maximum of 2, with a cached strategy of
                // CLOSEST_USER and a maximum of 4, merge to CLOSEST_USER with a maximum of 2.
                videoForwardingStrategy =
                        options.getVideoForwardingStrategy() != null ?
                                options.getVideoForwardingStrategy() : videoForwarding.getVideoForwardingStrategy();
                maxVideoForwarding = options.getMaxVideoForwarding() != null ?
                        options.getMaxVideoForwarding() : videoForwarding.getMaxVideoForwarding();
                participants = options.getParticipants() != null ?
                        options.getParticipants() : videoForwarding.getVideoParticipants();

                // CLOSEST_USER is accepted only in a conference with spatial audio enabled.
                if (!information.isSpatialAudio()
                        && videoForwardingStrategy == VideoForwardingStrategy.CLOSEST_USER) {
                    throw new IllegalStateException(ErrorMessages.videoForwardingStrategyError());
                }
                // Zero passes this check; only negative maximums are rejected.
                if (maxVideoForwarding < 0) {
                    throw new IllegalStateException(ErrorMessages.videoForwardingMaxStreamsError(maxVideoForwarding));
                }

                // When all three merged values equal the cached ones, the promise resolves true
                // without a network call.
                if (videoForwardingStrategy == videoForwarding.getVideoForwardingStrategy()
                        && maxVideoForwarding == videoForwarding.getMaxVideoForwarding()
                        && participants.equals(videoForwarding.getVideoParticipants())) {
                    solver.resolve(true);
                    return;
                }
            } catch (Exception e) {
                solver.reject(e);
                return;
            }
            final VideoForwardingStrategy finalVideoForwardingStrategy = videoForwardingStrategy;
            final int finalMaxVideoForwarding = maxVideoForwarding;
            IRestApiConferenceAccess.ForwardingStrategyBody body =
                    new IRestApiConferenceAccess.ForwardingStrategyBody(videoForwardingStrategy, maxVideoForwarding,
                            participants);
            // send update
            HttpHelper.promise(irestapi.videoForwarding(information.getConference().getId(), body),
                    ServerErrorOrigin.VIDEO_FORWARDING).then(answer -> {
                // A missing answer or response falls back to code 400, so success needs an actual
                // status from 200 to 299. For example, 204 gives true, while a 404 that reaches
                // this handler resolves false rather than rejecting.
                final boolean success =
                        Opt.of(answer).then(answer1 -> answer1.response).then(Response::code).or(400) >= 200
                                && Opt.of(answer).then(answer1 -> answer1.response).then(Response::code).or(400) < 300;

                if (success) {
                    // update information
                    VideoForwarding videoForwarding = information.getVideoForwarding();
                    // Writes into the VideoForwarding object held by the conference information,
                    // so the no-op check above sees these values on the next call.
                    videoForwarding.setVideoForwardingStrategy(finalVideoForwardingStrategy);
                    videoForwarding.setMaxVideoForwarding(finalMaxVideoForwarding);
                }

                solver.resolve(success);
            }).error(solver::reject);
        });
    }
}
