/*
 * Drives three device locks (power, proximity and screen) from conference events delivered on the
 * main thread. Joining a conference acquires every lock, passing whether local video is on. Any
 * change of local video while in a conference does the same. Leaving, or an error, releases them
 * all. The service registers itself on the event bus when it is constructed.
 */
package com.calvofen.sdk.services;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.events.v2.VideoStateEvent;
import com.calvofen.sdk.media.ConferencePowerLock;
import com.calvofen.sdk.media.sensors.ConferenceLock;
import com.calvofen.sdk.media.sensors.ProximitySensor;
import com.calvofen.sdk.media.sensors.ScreenSensor;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;
import com.calvofen.sdk.services.media.MediaState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;
import java.util.List;

/**
 * The device's sensors while in a conference: the power, proximity and screen locks are taken once
 * it is joined, follow the local video, and are released when it is left.
 */
public class SensorsService extends AbstractCalvofenService {
    /**
     * Fixed list of three locks; acquire and release always visit them in this order.
     */
    private final List<ConferenceLock> locks;

    public SensorsService(SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
        locks = Arrays.asList(new ConferencePowerLock(context), new ProximitySensor(context), new ScreenSensor(context));
        registerEventBus();
    }

    /**
     * Whether the local participant's video is on in the current conference.
     */
    public static boolean hasLocalVideo() {
        // Uses the static SDK entry point rather than a service lookup, so it works without an
        // instance; a null service or null current conference gives false.
        ConferenceService conference = CalvofenSDK.conference();
        ConferenceInformation information = null == conference ? null : conference.getCurrentConference();
        return null != information && MediaState.STARTED.equals(information.getVideoState());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConferenceStatusUpdatedEvent event) {
        if (ConferenceStatus.JOINED == event.state) {
            acquire();
        } else if (ConferenceStatus.LEFT == event.state || ConferenceStatus.ERROR == event.state) {
            // Other states, such as JOINING or LEAVING, leave the locks as they are.
            for (ConferenceLock lock : locks) lock.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoStateEvent event) {
        // Video changes outside a conference are ignored, so no lock is taken before joining.
        if (getSDKService(ConferenceService.class).isInConference()) {
            acquire();
        }
    }

    private void acquire() {
        boolean video = hasLocalVideo();
        // Runs again on each video change with the new flag; video turning on while joined passes
        // true to all three locks.
        for (ConferenceLock lock : locks) lock.acquire(video);
    }
}
