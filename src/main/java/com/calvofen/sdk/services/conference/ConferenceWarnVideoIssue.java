/*
 * Reacts to hardware video encoder init failures. The singleton sets its Events object as the
 * static failure listener of the WebRTC helper factory and registers it on the default EventBus.
 * On failure it stores the exception, then on the main thread posts an
 * UnrecoverableHardwareVideoEncoderEvent and asks the conference to stop video, logging the
 * result. A JOINED status clears the stored exception.
 */
package com.calvofen.sdk.services.conference;

import android.os.Handler;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.events.v3.UnrecoverableHardwareVideoEncoderEvent;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;
import com.calvofen.sdk.utils.handlers.Handlers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.MediaCodecVideoHelperFactory;

public class ConferenceWarnVideoIssue {

    /**
     * The only instance, since the constructor is private.
     */
    public static ConferenceWarnVideoIssue instance = new ConferenceWarnVideoIssue();

    public Throwable exception;
    private final CalvofenLogger logger = new CalvofenLogger(this.getClass().getSimpleName());
    private Events events = new Events();
    private Handler handler = Handlers.main();

    private ConferenceWarnVideoIssue() {}

    public void register() {
        // The listener slot is a single static field, and unregister sets it to null whoever set
        // it last.
        MediaCodecVideoHelperFactory.hardwareEncoderFailedInitListener = events;
        if (!EventBus.getDefault().isRegistered(events)) EventBus.getDefault().register(events);
    }

    public void unregister() {
        MediaCodecVideoHelperFactory.hardwareEncoderFailedInitListener = null;
        if (EventBus.getDefault().isRegistered(events)) EventBus.getDefault().unregister(events);
    }

    private void onHardwareEncoderInitFailed(Throwable exception) {
        // The posted task reads this field when it runs, so a later failure or a JOINED in between
        // changes what is posted.
        this.exception = exception;
        handler.post(() -> {
            logger.d("automatically stop video...");
            postException();
            CalvofenSDK.conference().stopVideo().then((Boolean result) -> {
                logger.d("automatically stop video... result " + result);
            }).error((Throwable error) -> {
                logger.e("automatically stop video... error ", error);
            });
        });
    }

    public void postException() {
        EventBus.getDefault().post(new UnrecoverableHardwareVideoEncoderEvent(exception));
    }

    public class Events implements MediaCodecVideoHelperFactory.IOnHardwareEncoderFailedInitListener {

        @Override
        public void onHardwareEncoderInitFailed(Throwable exception) {
            ConferenceWarnVideoIssue.this.onHardwareEncoderInitFailed(exception);
        }

        /**
         * A new conference joined forgets the failure.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ConferenceStatusUpdatedEvent event) {
            // A new join clears the stored exception, so a later postException posts an event
            // carrying null.
            if (event.state == ConferenceStatus.JOINED) {
                ConferenceWarnVideoIssue.this.exception = null;
            }
        }
    }
}
