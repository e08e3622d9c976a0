/*
 * Subclass of RecordingPromiseable that only fixes its flag to true; StopRecordingPromiseable
 * passes false with the same other arguments.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.sdk.network.endpoints.IRestApiRecording;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the server to start recording the current conference.
 */
public class StartRecordingPromiseable extends RecordingPromiseable {

    public StartRecordingPromiseable(ConferenceService parent, MediaDeviceService mediaDeviceService,
                                  IRestApiRecording apiService,
                                  ConferenceInformation conferenceInformation, EventBus eventBus) {
        // True selects the start case; what the flag does is decided in RecordingPromiseable.
        super(true, parent, mediaDeviceService, apiService, conferenceInformation, eventBus);
    }
}
