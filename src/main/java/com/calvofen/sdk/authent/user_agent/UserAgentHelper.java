/*
 * Builds a User-Agent value from application details kept in static fields plus Android device
 * data, and writes it onto an OkHttp request builder. Call registerApplicationInformation first;
 * until then the name and version are empty and the build number is zero.
 */
package com.calvofen.sdk.authent.user_agent;

import android.os.Build;

import okhttp3.Request;

public final class UserAgentHelper {

    private static final String HEADER_USER_AGENT = "User-Agent";
    private static String packageName = "";
    private static String version = "";
    private static long build = 0;

    private UserAgentHelper() {
    }

    public static void registerApplicationInformation(String packageName, String version, long build) {
        UserAgentHelper.packageName = packageName;
        UserAgentHelper.version = version;
        UserAgentHelper.build = build;
    }

    /**
     * Replaces the User-Agent header of the given request builder
     * with the registered application and device information
     *
     * @return the same request builder
     */
    public static Request.Builder setUserAgent(Request.Builder builder, String versionName) {
        try {
            // Spaces become underscores, so model "My Phone" with device "abc" gives
            // "My_Phone/abc".
            String device = (Build.MODEL + "/" + Build.DEVICE).replaceAll(" ", "_");
            String osVersion = Integer.toString(Build.VERSION.SDK_INT);

            String userAgent = packageName + "/" + version +
                    " (build: " + build +
                    "; Android " + osVersion +
                    "; " + device +
                    ") Calvofen/" + versionName;

            // Removing first leaves a single User-Agent header; addHeader alone would append
            // another.
            builder
                    .removeHeader(HEADER_USER_AGENT)
                    .addHeader(HEADER_USER_AGENT, userAgent);
        } catch (Exception e) {
            // Failures are printed, not thrown, and the builder is still returned.
            e.printStackTrace();
        }
        return builder;
    }
}
