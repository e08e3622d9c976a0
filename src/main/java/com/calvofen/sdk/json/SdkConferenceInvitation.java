package com.calvofen.sdk.json;

import java.util.List;

/**
 * Invites participants by the app's ids for them.
 */
public class SdkConferenceInvitation {
    public final List<String> externalIds;

    /**
     * Keeps the caller's list itself; the final field does not freeze its contents.
     */
    public SdkConferenceInvitation(List<String> externalIds) {
        this.externalIds = externalIds;
    }
}
