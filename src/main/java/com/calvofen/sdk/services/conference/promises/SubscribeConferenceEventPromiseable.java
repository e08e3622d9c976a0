/*
 * Subscribes to a conference's events by its alias and needs no current conference information,
 * which is passed to the base class as null. On failure the parent service turns the throwable
 * into an error that is posted as a SubscribeConferenceErrorEvent, and the promise rejects with
 * the original throwable. Otherwise it resolves with true.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.error.SubscribeConferenceErrorEvent;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class SubscribeConferenceEventPromiseable extends AbstractPromiseable<Boolean, IRestApiOutConference> {

    private final String conferenceAlias;

    public SubscribeConferenceEventPromiseable(ConferenceService parent, MediaDeviceService mediaDeviceService,
                                               IRestApiOutConference apiService,
                                               String conferenceAlias,
                                               EventBus eventBus) {
        super(parent, mediaDeviceService, apiService, null, eventBus);
        this.conferenceAlias = conferenceAlias;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiOutConference service) {
        return new Promise<Boolean>(solver -> {
            HttpHelper.enqueue(service.subscribe(conferenceAlias), (response, body, e) -> {
                if (null != e) {
                    // The event is posted before rejecting, so event bus listeners see the error
                    // as well as the promise caller. The rejection keeps the raw throwable rather
                    // than the handled form.
                    getEventBus().post(new SubscribeConferenceErrorEvent(getParent().handleError(e)));
                    solver.reject(e);
                } else {
                    log("You are no subscribed to this mConference's events");
                    solver.resolve(true);
                }
            });
        });
    }
}
