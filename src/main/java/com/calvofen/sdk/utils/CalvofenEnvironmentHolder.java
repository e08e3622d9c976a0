package com.calvofen.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The backend addresses that ship with the app, as meta-data of its application in the manifest;
 * a region's own address, under the key followed by "." and the region, replaces the default one.
 */
public class CalvofenEnvironmentHolder extends AbstractCalvofenEnvironmentHolder {
    public static final String SERVER_URL = "com.calvofen.sdk.SERVER_URL";
    public static final String TELEMETRY_SERVER_URL = "com.calvofen.sdk.TELEMETRY_SERVER_URL";
    public static final String SOCKET_URL = "com.calvofen.sdk.SOCKET_URL";
    private static final String VERSION_NAME = "3.7.2";

    private final Bundle settings;

    public CalvofenEnvironmentHolder(Context context) {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // an app always finds itself
        }
        // An empty bundle means setting() never meets null when the manifest has no meta-data.
        settings = null == metaData ? new Bundle() : metaData;
    }

    private String setting(String key) {
        String region = getRegion();
        // For example, region eu reads com.calvofen.sdk.SERVER_URL.eu first, then the plain key. A
        // null region skips the regional lookup.
        String regional = null == region ? null : settings.getString(key + "." + region);
        return null != regional ? regional : settings.getString(key);
    }

    @Override
    public String getVersionName() {
        return VERSION_NAME;
    }

    @Override
    public String getServerUrl() {
        // Read on each call, so a region change takes effect at once.
        return setting(SERVER_URL);
    }

    @Override
    public String getTelemetryServerUrl() {
        return setting(TELEMETRY_SERVER_URL);
    }

    @Override
    public String getSocketUrl() {
        return setting(SOCKET_URL);
    }

    @Override
    public String getSocketUrlSuffixOnly() {
        return "";
    }
}
