/*
 * Runs SDK initialisation from the app manifest. It stores the application context in CalvofenSDK,
 * then reads the host app's package name, version name and version code and registers them for the
 * user agent.
 */
package com.calvofen.sdk.manifests;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Build;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.authent.user_agent.UserAgentHelper;

public final class CalvofenSdkProvider extends AbstractManifestComponentProvider {

    @Override
    protected String getDefaultAuthority() {
        // attachInfo rejects authorities that start with this prefix; the expected form is the app
        // id followed by .CalvofenSdkProvider.
        return "com.calvofen.sdk.manifests.";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getComponentName() {
        return "CalvofenSdkProvider";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void init(Context context, ProviderInfo info) {
        CalvofenSDK.setApplication(context);

        ApplicationInfo application = info != null ? info.applicationInfo : null;
        if (null != application) {
            // These defaults are kept if the package lookup fails, and registration still happens
            // with them.
            String versionName = "";
            long longVersionCode = 0;
            // Obtain the version name and version code
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(application.packageName, 0);
                // API 28 and later give the 64-bit long version code; older releases only have the
                // int versionCode field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    longVersionCode = packageInfo.getLongVersionCode();
                } else {
                    longVersionCode = packageInfo.versionCode;
                }
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Register the application for the user agent
            UserAgentHelper.registerApplicationInformation(application.packageName, versionName, longVersionCode);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        return true;
    }

}
