/*
 * Maps a state string to CLOSE or DEFAULT.
 */
package com.calvofen.android.media.utils;

import java.util.Locale;

public enum PeerConnectionState {
    DEFAULT(),
    CLOSE();

    /**
     * Only "close" in any letter case gives CLOSE; null, "closed" or "open" give DEFAULT.
     * Locale.ROOT keeps the lowercasing independent of the device locale.
     */
    public static PeerConnectionState from(String stringState) {
        if (null == stringState) return DEFAULT;
        switch (stringState.toLowerCase(Locale.ROOT)) {
            case "close": return CLOSE;
            default: return DEFAULT;
        }
    }
}
