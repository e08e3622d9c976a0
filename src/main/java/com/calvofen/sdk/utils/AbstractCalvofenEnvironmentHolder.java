package com.calvofen.sdk.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the SDK reaches its backend. Those registered are told when the region changes it.
 */
public abstract class AbstractCalvofenEnvironmentHolder {
    /**
     * Copy-on-write, so a callback may register another while setRegion is iterating.
     */
    private final List<Callback<AbstractCalvofenEnvironmentHolder>> callbacks = new CopyOnWriteArrayList<>();
    private String region;

    public void register(Callback<AbstractCalvofenEnvironmentHolder> callback) {
        callbacks.add(callback);
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
        // Callbacks run on the caller's thread after the region is stored, so they see the new
        // value. They run even when the region is unchanged.
        for (Callback<AbstractCalvofenEnvironmentHolder> callback : callbacks) {
            callback.apply(this);
        }
    }

    public abstract String getVersionName();

    public abstract String getServerUrl();

    public abstract String getTelemetryServerUrl();

    public abstract String getSocketUrl();

    /**
     * What follows the socket url that signing in gives.
     */
    public abstract String getSocketUrlSuffixOnly();
}
