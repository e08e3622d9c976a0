/*
 * Immutable pairing of an SdpDescription with its candidate list; it is the value that
 * PendingPeerCallback.onMessage receives.
 */
package com.calvofen.sdk.media.peer;

import com.calvofen.android.media.SdpCandidate;

import java.util.List;

/**
 * A description with the candidates that go with it.
 */
public class SdpMessage {
    private final SdpDescription description;
    private final List<SdpCandidate> candidates;

    public SdpMessage(SdpDescription description, List<SdpCandidate> candidates) {
        this.description = description;
        // The list is stored as given, so later changes the caller makes to it show through
        // getCandidates.
        this.candidates = candidates;
    }

    public SdpDescription getDescription() {
        return description;
    }

    public List<SdpCandidate> getCandidates() {
        return candidates;
    }
}
