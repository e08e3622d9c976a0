// Stand-in for SoLoader (com.facebook.soloader), React Native's native library loader, which needs
// an installed Android package: this host has no native libraries to load.
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;

public class SoLoader {
    public static void init(Context context, int flags) throws IOException {
    }

    /**
     * As when a library is not in the package.
     */
    public static boolean loadLibrary(String shortName) {
        throw new UnsatisfiedLinkError("couldn't find DSO to load: lib" + shortName + ".so");
    }
}
