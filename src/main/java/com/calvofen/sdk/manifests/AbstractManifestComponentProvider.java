/*
 * Base for ContentProviders that are declared in the manifest only to run SDK setup when the app
 * process starts. attachInfo validates the provider's authority, calls the subclass init with the
 * context, then lets ContentProvider finish attaching. Every data operation is a stub, so the
 * provider serves no content.
 */
package com.calvofen.sdk.manifests;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

public abstract class AbstractManifestComponentProvider extends ContentProvider {

    protected abstract String getDefaultAuthority();

    protected abstract String getComponentName();

    protected abstract void init(Context context, ProviderInfo info);

    /**
     * {@inheritDoc}
     */
    @Override
    public final void attachInfo(Context context, ProviderInfo info) {
        // Runtime name of the concrete subclass, used in the error message as the android:name to
        // declare.
        String componentName = getClass().getName();

        if (info == null) {
            throw new NullPointerException(getComponentName() + " ProviderInfo cannot be null.");
        }

        String authority = info.authority != null ? info.authority : "";

        // An authority that starts with the library's default prefix means no application-scoped
        // authority was declared, so startup stops with the manifest snippet to copy.
        if (authority.startsWith(getDefaultAuthority())) {
            throw new IllegalStateException("Incorrect authority provider. Please set into your AndroidManifest the following provider :\n" +
                    "    <application>\n" +
                    "        <provider\n" +
                    "            android:authorities=\"${applicationId}." + getComponentName() + "\"\n" +
                    "            android:name=\"" + componentName + "\"" +
                    "            android:enabled=\"true\"\n" +
                    "            android:exported=\"false\" />\n" +
                    "    </application>");
        }

        // init runs before super.attachInfo, so subclass setup is done before ContentProvider's
        // attach path calls onCreate.
        init(context, info);

        super.attachInfo(context, info);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // query, getType and insert return null, and delete and update return 0, so no data is
        // exposed.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
