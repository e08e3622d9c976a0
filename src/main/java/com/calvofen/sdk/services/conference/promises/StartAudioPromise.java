/*
 * Thin subclass that fixes the flag of LocalAudioPromise to true, so all behaviour sits in that
 * parent. StopAudioPromise is the same class with false.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.sdk.media.stream.FakeMediaStreamWrapper;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.SessionService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts the local participant's audio.
 */
public class StartAudioPromise extends LocalAudioPromise {

    public StartAudioPromise(ConferenceService parent, SessionService sessionService,
                            MediaDeviceService mediaDeviceService, IRestApiAudioVideo apiService,
                            ConferenceInformation conferenceInformation, EventBus eventBus,
                            ConferenceInformationHolder conferenceInformationHolder,
                            FakeMediaStreamWrapper mediaStreamWrapper) {
        // The leading true is the only difference from StopAudioPromise; every other argument is
        // forwarded unchanged and in the same order.
        super(true, parent, sessionService, mediaDeviceService, apiService, conferenceInformation,
                eventBus, conferenceInformationHolder, mediaStreamWrapper);
    }
}
