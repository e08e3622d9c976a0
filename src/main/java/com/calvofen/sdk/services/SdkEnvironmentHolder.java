package com.calvofen.sdk.services;

import android.content.Context;

import com.calvofen.android.media.utils.PromiseQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * What every service shares: the SDK, its HTTP stack, the event bus and the queue that keeps local
 * media operations in order.
 */
public class SdkEnvironmentHolder {
    /**
     * One queue held here and shared by every service, so local media operations from different
     * services run in order with each other.
     */
    public final PromiseQueue sharedMediaPromiseQueue = new PromiseQueue();
    private final AbstractCalvofenSDK sdk;
    private final Context applicationContext;
    private final CalvofenHttp calvofenHttp;

    SdkEnvironmentHolder(AbstractCalvofenSDK sdk, Context applicationContext, CalvofenHttp calvofenHttp) {
        this.sdk = sdk;
        this.applicationContext = applicationContext;
        this.calvofenHttp = calvofenHttp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The default bus, where the socket's events are posted too.
     */
    public EventBus getEventBus() {
        // Always the process-wide default bus, so every service posts and subscribes on the same
        // one.
        return EventBus.getDefault();
    }

    public boolean isInitialized() {
        return sdk.isInitialized();
    }

    AbstractCalvofenSDK getSdk() {
        return sdk;
    }

    CalvofenHttp getCalvofenHttp() {
        return calvofenHttp;
    }
}
