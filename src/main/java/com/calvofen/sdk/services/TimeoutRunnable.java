/*
 * Runnable that, unless it is canceled before it runs, asks the conference service to leave, posts
 * a ConferenceTimeoutNoParticipantsJoinedEvent carrying its timeout and marks itself triggered.
 */
package com.calvofen.sdk.services;

import com.calvofen.sdk.events.sdk.ConferenceTimeoutNoParticipantsJoinedEvent;
import com.calvofen.sdk.logger.CalvofenLogger;

import org.greenrobot.eventbus.EventBus;

class TimeoutRunnable implements Runnable {

    private final CalvofenLogger logger = new CalvofenLogger(this.getClass().getSimpleName());

    ConferenceService mService;
    private EventBus mEventBus;

    private boolean mCanceled;
    private long mTimeout;

    private boolean mTriggered;

    private TimeoutRunnable() {
        setCanceled(false);
        this.mTriggered = false;
    }

    TimeoutRunnable(ConferenceService service, EventBus eventBus, long timeout) {
        this();

        this.mService = service;
        this.mEventBus = eventBus;
        this.mTimeout = timeout;
    }

    void setCanceled(boolean canceled) {
        mCanceled = canceled;
    }

    private boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public void run() {
        // Canceling only blocks a run that has not begun. The leave call is asynchronous, so the
        // event is posted and the flag is set without waiting for it to finish.
        if (!isCanceled()) {
            mService.leave()
                    .then(result -> logger.d("run: auto leave"))
                    .error(Throwable::printStackTrace);

            mEventBus.post(new ConferenceTimeoutNoParticipantsJoinedEvent(mTimeout));
            this.mTriggered = true;
        }
    }

    boolean isTriggered() {
        return mTriggered;
    }
}
