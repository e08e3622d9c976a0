/*
 * Gives access to local and remote video control through two inner objects that use the outer
 * service's lookups for SDK services, web services, the event bus and conference information. A
 * remote start or stop aimed at the session's own participant id is handed to the local object.
 * Every other start and stop is enqueued on sharedMediaPromiseQueue from SdkEnvironmentHolder,
 * which builds the matching StartVideo, StopVideo, StartRemoteVideo or StopRemoteVideo promise.
 * Local start first checks ConferenceWarnVideoIssue and rejects at once if it holds an exception.
 */
package com.calvofen.sdk.services;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.services.conference.ConferenceWarnVideoIssue;
import com.calvofen.sdk.services.conference.promises.StartRemoteVideoPromise;
import com.calvofen.sdk.services.conference.promises.StartVideoPromise;
import com.calvofen.sdk.services.conference.promises.StopRemoteVideoPromise;
import com.calvofen.sdk.services.conference.promises.StopVideoPromise;
import com.calvofen.sdk.services.video.LocalVideo;
import com.calvofen.sdk.services.video.RemoteVideo;
import com.calvofen.sdk.utils.Opt;

public class VideoService extends AbstractCalvofenService {
    /**
     * Both objects are created once per service, so getLocal and getRemote always return the same
     * instances.
     */
    private final LocalVideo local = new LocalVideoImplementation();

    private final RemoteVideo remote = new RemoteVideoImplementation();

    public VideoService(SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
    }

    public LocalVideo getLocal() {
        return local;
    }

    public RemoteVideo getRemote() {
        return remote;
    }

    private class RemoteVideoImplementation implements RemoteVideo {
        @Override
        public Promise<Boolean> start(Participant participant) {
            ConferenceService conferenceService = getSDKService(ConferenceService.class);
            SessionService sessionService = getSDKService(SessionService.class);
            MediaDeviceService mediaDeviceService = getSDKService(MediaDeviceService.class);

            // A missing own participant id is replaced so that the comparison needs no null check;
            // a participant with a null id fails equals and takes the remote path.
            String self = Opt.of(sessionService.getParticipantId()).or("");
            if (self.equals(participant.getId())) {
                //it's for local context!
                return local.start();
            } else {
                // getCurrentConference is called inside the lambda, so it reads the conference
                // current when the queue runs the task, not when start was called.
                return getSdkEnvironmentHolder().sharedMediaPromiseQueue.enqueue(solver ->
                        solver.resolve(new StartRemoteVideoPromise(
                                conferenceService,
                                mediaDeviceService,
                                getWebService(IRestApiAudioVideo.class),
                                conferenceService.getCurrentConference(),
                                getEventBus(),
                                getConferenceInformationHolder(),
                                participant)
                                .createPromise()));
            }
        }

        @Override
        public Promise<Boolean> stop(Participant participant) {

            ConferenceService conferenceService = getSDKService(ConferenceService.class);
            SessionService sessionService = getSDKService(SessionService.class);
            MediaDeviceService mediaDeviceService = getSDKService(MediaDeviceService.class);

            // This uses the same own-id check as start, so stopping oneself becomes a local stop.
            String self = Opt.of(sessionService.getParticipantId()).or("");
            if (self.equals(participant.getId())) {
                //it's for local context!
                return local.stop();
            } else {
                return getSdkEnvironmentHolder().sharedMediaPromiseQueue.enqueue(solver ->
                        solver.resolve(new StopRemoteVideoPromise(
                                conferenceService,
                                mediaDeviceService,
                                getWebService(IRestApiAudioVideo.class),
                                conferenceService.getCurrentConference(),
                                getEventBus(),
                                getConferenceInformationHolder(),
                                participant)
                                .createPromise()));
            }
        }
    }

    private class LocalVideoImplementation implements LocalVideo {

        @Override
        public Promise<Boolean> start() {
            MediaDeviceService mediaDeviceService = getSDKService(MediaDeviceService.class);
            // Without an explicit choice, the camera context's default decides between the front
            // and back camera.
            return start(mediaDeviceService.getCameraContext().isDefaultFrontFacing());
        }

        @Override
        public Promise<Boolean> start(boolean front) {

            // A stored exception stops the start before anything is queued: the promise posts it
            // through ConferenceWarnVideoIssue and then rejects with it. Nothing here clears the
            // holder, so later starts keep failing while it stays set.
            Throwable promptSdkExceptionHolder = ConferenceWarnVideoIssue.instance.exception;
            if (null != promptSdkExceptionHolder) {
                return new Promise<>(solver -> {
                    ConferenceWarnVideoIssue.instance.postException();
                    Promise.reject(solver, promptSdkExceptionHolder);
                });
            }

            final ConferenceService conferenceService = getSDKService(ConferenceService.class);
            // The front flag is captured by the lambda and passed to StartVideoPromise when the
            // queued task runs.
            return getSdkEnvironmentHolder().sharedMediaPromiseQueue.enqueue(solver ->
                    solver.resolve(new StartVideoPromise(
                            conferenceService,
                            getSDKService(MediaDeviceService.class),
                            getWebService(IRestApiAudioVideo.class),
                            conferenceService.getCurrentConference(),
                            getEventBus(),
                            front,
                            getConferenceInformationHolder())
                            .createPromise()));
        }

        @Override
        public Promise<Boolean> stop() {
            // Stop performs no ConferenceWarnVideoIssue check and always goes through the shared
            // queue.
            final ConferenceService conferenceService = getSDKService(ConferenceService.class);
            return getSdkEnvironmentHolder().sharedMediaPromiseQueue.enqueue(solver ->
                    solver.resolve(new StopVideoPromise(conferenceService,
                            getSDKService(MediaDeviceService.class),
                            getWebService(IRestApiAudioVideo.class),
                            conferenceService.getCurrentConference(),
                            getEventBus(),
                            getConferenceInformationHolder()).createPromise()));
        }
    }
}
