/*
 * Wraps one conference API call as a promise. A subclass implements createPromise(S), and the
 * public createPromise runs it with the REST service given at construction. The helpers reach the
 * ConferenceService that made it, the media engine, the conference information and the event bus.
 * The timeout and offer-answer steps are handed back to that service, so a subclass shares its
 * state rather than keeping its own.
 */
package com.calvofen.sdk.services;

import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.utils.PeerConnectionState;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v1.OfferCandidate;
import com.calvofen.sdk.models.v1.OfferDescription;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * One call of a conference's API, made into a promise.
 *
 * @param <T> what the promise gives
 * @param <S> the REST service it calls
 */
public abstract class AbstractPromiseable<T, S> {
    private final ConferenceService parent;
    private final MediaDeviceService mediaDeviceService;
    /**
     * Stored as given; ConferenceService passes getWebService's result straight in, and that
     * result may be null.
     */
    private final S api;
    /**
     * May be null when made outside a conference, because ConferenceService passes its current
     * field.
     */
    private final ConferenceInformation information;
    private final EventBus eventBus;
    /**
     * Tagged with the subclass's simple name, since getClass() returns the runtime class.
     */
    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());

    protected AbstractPromiseable(ConferenceService parent, MediaDeviceService mediaDeviceService, S api,
                                  ConferenceInformation information, EventBus eventBus) {
        this.parent = parent;
        this.mediaDeviceService = mediaDeviceService;
        this.api = api;
        this.information = information;
        this.eventBus = eventBus;
    }

    public Promise<T> createPromise() {
        return createPromise(api);
    }

    protected abstract Promise<T> createPromise(S api);

    public ConferenceService getParent() {
        return parent;
    }

    public ConferenceInformation getInformation() {
        return information;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public MediaSDK getMedia() {
        // Read from the media device on each call, so it reflects whether an engine exists at that
        // moment.
        return mediaDeviceService.getMedia();
    }

    public boolean hasMedia() {
        return null != getMedia();
    }

    public boolean isInConference() {
        return parent.isInConference();
    }

    protected void log(String message) {
        logger.d(message);
    }

    protected void removeTimeoutCallbacks() {
        parent.removeTimeoutCallbacks();
    }

    protected void sendTimeoutCallbacks() {
        parent.sendTimeoutCallbacks();
    }

    /**
     * Answers the server's new offer for the participant's peer connection.
     */
    protected Promise<Boolean> createMediaAnswer(String participantId, OfferDescription description,
                                                 List<OfferCandidate> candidates, String state) {
        // The state string is turned into a PeerConnectionState first.
        // ConferenceService.answerOffer then needs an engine and posts the answer to the server.
        return parent.answerOffer(information, participantId, description, candidates, PeerConnectionState.from(state));
    }
}
