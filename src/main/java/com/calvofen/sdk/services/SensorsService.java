package com.calvofen.sdk.services;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.media.MediaState;

/**
 * The device's sensors while in a conference.
 */
public class SensorsService extends AbstractCalvofenService {

    public SensorsService(SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
    }

    /**
     * Whether the local participant's video is on in the current conference.
     */
    public static boolean hasLocalVideo() {
        ConferenceService conference = CalvofenSDK.conference();
        ConferenceInformation information = null == conference ? null : conference.getCurrentConference();
        return null != information && MediaState.STARTED.equals(information.getVideoState());
    }
}
