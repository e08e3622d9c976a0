package com.calvofen.sdk.services;

/**
 * Sharing the local screen with the conference.
 */
public class ScreenShareService extends AbstractCalvofenService {

    public ScreenShareService(SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
    }
}
