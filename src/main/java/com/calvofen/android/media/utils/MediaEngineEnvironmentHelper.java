package com.calvofen.android.media.utils;

import android.content.Context;
import android.util.Log;

import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MediaEngineEnvironmentHelper {
    public static final String TAG = MediaEngineEnvironmentHelper.class.getSimpleName();
    /**
     * Defaults to true; set it to false through initSoLoader(false) before init() to skip
     * SoLoader.init.
     */
    private static boolean initSoLoader = true;
    private static boolean isInit = false;

    public static final String ERROR_NATIVE_LIBS_NOT_LOADED = "MediaEngine could not start as expected, the native libraries haven't been loaded. Please check your app's log";
    public static final String ERROR_NATIVE_LIBS_INVALID = "MediaEngine could not start as expected, the native library returned invalid values. Please check your app's log";

    // Private constructor as this is intended to be used as static only
    private MediaEngineEnvironmentHelper() {}

    public static void initSoLoader(boolean initSoLoader) {
        MediaEngineEnvironmentHelper.initSoLoader = initSoLoader;
    }

    /**
     * Runs only once per process, since later calls return early. The flag is set before the work,
     * so a failed load is never retried.
     */
    public static void init(Context context) {
        // that method needs only be called once
        if (isInit) {
            return;
        }
        isInit = true;

        try {
            // Initialize SoLoader
            if (initSoLoader) {
                // An IOException here is only printed, and the libraries are then still loaded.
                SoLoader.init(context, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Load order matters: the shared C++ runtime comes first, and the JNI library comes last,
        // after the libraries it links to.
        loadLibrary("c++_shared");
        loadLibrary("dvclient");
        loadLibrary("dvdnr");
        loadLibrary("MediaEngineJni");

        // Ensure internal resources are available
        copyAsset(context, "model.dnr");
    }

    /**
     * Tries SoLoader first and falls back to System.loadLibrary. If both fail, the error is only
     * printed, and native calls will fail later.
     */
    static void loadLibrary(String libraryName) {
        // if SoLoader fails, try to load the libraries on your own.
        try {
            SoLoader.loadLibrary(libraryName);
        } catch (UnsatisfiedLinkError | Exception e) {
            e.printStackTrace();
            try {
                // If we do get a failure, try to load the library without SoLoader
                System.loadLibrary(libraryName);
            } catch (UnsatisfiedLinkError | Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Overwrites cacheDir/<assetName> with the asset on every call. A missing asset is only logged, but
     * the output file may already have been created empty by then.
     */
    static void copyAsset(Context context, String assetName) {
        File file = new File(context.getCacheDir(), assetName);

        try (InputStream inputStream = context.getAssets().open(assetName);
             FileOutputStream outputStream = new FileOutputStream(file);)
        {
            Log.d(TAG, assetName + " has been found");

            byte[] buff = new byte[1024];
            int read = 0;
            // The loop stops on a read of 0 or less (-1 means end of stream).
            while ((read = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, read);
            }
            Log.d(TAG, "Copied " + assetName + " to " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
