/*
 * Starts and stops recording of the current conference and reports whether it is recording. start
 * and stop each build a promise object from the conference service, the media device service, the
 * recording REST endpoint, the current conference and the event bus, then return what
 * createPromise gives.
 */
package com.calvofen.sdk.services;

import androidx.annotation.NonNull;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.v1.RecordingStatus;
import com.calvofen.sdk.network.endpoints.IRestApiRecording;
import com.calvofen.sdk.services.conference.promises.StartRecordingPromiseable;
import com.calvofen.sdk.services.conference.promises.StopRecordingPromiseable;

public class RecordingService extends AbstractCalvofenService {

    public RecordingService(@NonNull SdkEnvironmentHolder environment) {
        super(environment);
        registerEventBus();
    }

    public Promise<Boolean> start() {
        ConferenceService conferenceService = CalvofenSDK.conference();
        IRestApiRecording restApiRecording = getWebService(IRestApiRecording.class);
        StartRecordingPromiseable promise = new StartRecordingPromiseable(
                conferenceService,
                CalvofenSDK.mediaDevice(),
                restApiRecording,
                conferenceService.getCurrentConference(),
                getEventBus()
        );

        return promise.createPromise();
    }

    public Promise<Boolean> stop() {
        ConferenceService conferenceService = CalvofenSDK.conference();
        IRestApiRecording restApiRecording = getWebService(IRestApiRecording.class);
        StopRecordingPromiseable promise = new StopRecordingPromiseable(
                conferenceService,
                CalvofenSDK.mediaDevice(),
                restApiRecording,
                conferenceService.getCurrentConference(),
                getEventBus()
        );

        return promise.createPromise();
    }

    /**
     * False when there is no conference or no recording information, and true only when the status
     * is RECORDING. Reads the conference from getConference(), while start and stop use
     * getCurrentConference().
     */
    public Boolean isRecording() {
        Conference conference = CalvofenSDK.conference().getConference();
        return null != conference
                && null != conference.getRecordingInformation()
                && RecordingStatus.RECORDING == conference.getRecordingInformation().getRecordingStatus();
    }

}
