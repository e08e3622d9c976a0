/*
 * Controls a conference video presentation through REST calls and tracks its state from server
 * events. Each public action builds a promise with createPromise, issues its call, and hands its
 * solver with that action's pending list to consumeInternalCall. The matching
 * onInternalServiceEvent updates the tracked VideoPresentation, reposts the event on the public
 * bus and passes the same list to tryUnlock. A presentation stays in the presentations list from
 * its started event until its stopped event.
 */
package com.calvofen.sdk.services;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.json.VideoPresentationPaused;
import com.calvofen.sdk.json.VideoPresentationPlay;
import com.calvofen.sdk.json.VideoPresentationSeek;
import com.calvofen.sdk.json.VideoPresentationStarted;
import com.calvofen.sdk.json.VideoPresentationStopped;
import com.calvofen.sdk.network.endpoints.IRestApiVideoPresentation;
import com.calvofen.sdk.services.abstracts.AbstractPresentationService;
import com.calvofen.sdk.services.presentation.PresentationState;
import com.calvofen.sdk.services.presentation.video.VideoPresentation;

import java.util.ArrayList;
import java.util.List;

public class VideoPresentationService extends AbstractPresentationService<VideoPresentation, IRestApiVideoPresentation> {

    /**
     * There is one pending-solver list per action, and each is shared only by that action's method
     * and the event handler for it.
     */
    private List<Solver<VideoPresentation>> mCachePausedSolvers = new ArrayList<>();
    private List<Solver<VideoPresentation>> mCacheStartedSolvers = new ArrayList<>();
    private List<Solver<VideoPresentation>> mCacheStoppedSolvers = new ArrayList<>();
    private List<Solver<VideoPresentation>> mCachePlaySolvers;
    private List<Solver<VideoPresentation>> mCacheSeekSolvers;

    public VideoPresentationService(SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
        mCachePausedSolvers = new ArrayList<>();
        mCachePlaySolvers = new ArrayList<>();
        mCacheSeekSolvers = new ArrayList<>();
        registerEventBus();
    }

    @Override
    protected IRestApiVideoPresentation service() {
        return getWebService(IRestApiVideoPresentation.class);
    }

    //----------------------------------------------------------------------------------------------
    //
    // EventBus
    //
    //----------------------------------------------------------------------------------------------

    void onInternalServiceEvent(VideoPresentationStarted event) {
        // The presentation may be new here; this handler is the only place that adds to
        // presentations.
        VideoPresentation onGoingPresentation = getPresentationInformation(event.key);
        onGoingPresentation.url = event.url;
        this.presentations.add(onGoingPresentation);
        onGoingPresentation.state = PresentationState.STARTED;
        // The server timestamp becomes the playback position for every state except stop.
        onGoingPresentation.lastSeekTimestamp = event.timestamp;
        onGoingPresentation.setParticipantId(event.participantId);
        getEventBus().post(event);
        tryUnlock(onGoingPresentation, mCacheStartedSolvers);
    }

    void onInternalServiceEvent(VideoPresentationStopped event) {
        VideoPresentation onGoingPresentation = getPresentationInformation(event.key);
        // The state is set to STOP before removal, so the object passed to the solvers reads as
        // stopped.
        onGoingPresentation.state = PresentationState.STOP;
        presentations.remove(onGoingPresentation);
        getEventBus().post(event);
        tryUnlock(onGoingPresentation, mCacheStoppedSolvers);
    }

    void onInternalServiceEvent(VideoPresentationPaused event) {
        // An event whose key is not tracked updates a fresh object that is never stored, so only
        // the solvers see it.
        VideoPresentation onGoingPresentation = getPresentationInformation(event.key);
        onGoingPresentation.state = PresentationState.PAUSED;
        onGoingPresentation.lastSeekTimestamp = event.timestamp;
        getEventBus().post(event);
        tryUnlock(onGoingPresentation, mCachePausedSolvers);
    }

    void onInternalServiceEvent(VideoPresentationPlay event) {
        VideoPresentation onGoingPresentation = getPresentationInformation(event.key);
        onGoingPresentation.state = PresentationState.PLAY;
        onGoingPresentation.lastSeekTimestamp = event.timestamp;
        // The public event goes out before the waiting solvers are unlocked.
        getEventBus().post(event);
        tryUnlock(onGoingPresentation, mCachePlaySolvers);
    }

    void onInternalServiceEvent(VideoPresentationSeek event) {
        VideoPresentation onGoingPresentation = getPresentationInformation(event.key);
        onGoingPresentation.state = PresentationState.SEEK;
        onGoingPresentation.lastSeekTimestamp = event.timestamp;
        getEventBus().post(event);
        tryUnlock(onGoingPresentation, mCacheSeekSolvers);
    }

    //----------------------------------------------------------------------------------------------
    //
    // Presentation
    //
    //----------------------------------------------------------------------------------------------

    public Promise<VideoPresentation> start(String url) {
        return createPromise((service, solver) -> {
            // The url is the only input; the server's started event supplies the key, the
            // timestamp and the participant.
            IRestApiVideoPresentation.VideoPresentationUrl data = new IRestApiVideoPresentation.VideoPresentationUrl(url);

            consumeInternalCall(solver, mCacheStartedSolvers,
                    internalCall(service.startVideoPresentation(getConferenceId(), data)));
        });
    }

    public Promise<VideoPresentation> stop() {
        return createPromise((service, solver) -> {
            consumeInternalCall(solver, mCacheStoppedSolvers,
                    internalCall(service.stopVideoPresentation(getConferenceId())));
        });
    }

    public Promise<VideoPresentation> play() {
        return createPromise((service, solver) -> {
            consumeInternalCall(solver, mCachePlaySolvers,
                    internalCall(service.playVideoPresentation(getConferenceId())));
        });
    }

    public Promise<VideoPresentation> pause(long timestamp) {
        return createPromise((service, solver) -> {
            // The timestamp travels in the same seek body that seek() sends; play sends none and
            // takes its position from the event.
            IRestApiVideoPresentation.VideoPresentationSeek data = new IRestApiVideoPresentation.VideoPresentationSeek(timestamp);

            consumeInternalCall(solver, mCachePausedSolvers,
                    internalCall(service.pauseVideoPresentation(getConferenceId(), data)));
        });
    }

    public Promise<VideoPresentation> seek(long timestamp) {
        return createPromise((service, solver) -> {
            IRestApiVideoPresentation.VideoPresentationSeek data = new IRestApiVideoPresentation.VideoPresentationSeek(timestamp);

            consumeInternalCall(solver, mCacheSeekSolvers,
                    internalCall(service.seekVideoPresentation(getConferenceId(), data)));
        });
    }

    /**
     * Returns a clone of the first entry not in STOP, or null when the list is empty or every
     * entry is stopped.
     */
    public VideoPresentation getCurrentPresentation() {
        for (VideoPresentation item : presentations) {
            if (!PresentationState.STOP.equals(item.state)) {
                return item.clone();
            }
        }

        return null;
    }

    /**
     * Matches on key, which must be non-null; an unknown key yields a new VideoPresentation with
     * an empty url, and it is not added to presentations.
     */
    private VideoPresentation getPresentationInformation(String key) {
        for (VideoPresentation item : presentations) {
            if (key.equals(item.key)) {
                return item;
            }
        }

        return new VideoPresentation(key, "");
    }
}
