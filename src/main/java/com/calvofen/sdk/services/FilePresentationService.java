/*
 * Relays the server's file presentation events to the application by posting each one, unchanged,
 * on the event bus. The four kinds are a file conversion, a start, an update and a stop.
 */
package com.calvofen.sdk.services;

import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.FilePresentationStarted;
import com.calvofen.sdk.json.FilePresentationStopped;
import com.calvofen.sdk.json.FilePresentationUpdated;

/**
 * File presentations: the server's events about them reach the application's bus.
 */
public class FilePresentationService extends AbstractCalvofenService {

    public FilePresentationService(SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
    }

    /**
     * Each handler is package-private and posts the very object it receives, so subscribers match
     * on the server's event type itself.
     */
    void onInternalServiceEvent(FilePresentationUpdated event) {
        getEventBus().post(event);
    }

    void onInternalServiceEvent(FileConverted event) {
        getEventBus().post(event);
    }

    void onInternalServiceEvent(FilePresentationStarted event) {
        getEventBus().post(event);
    }

    void onInternalServiceEvent(FilePresentationStopped event) {
        getEventBus().post(event);
    }
}
