package com.calvofen.sdk.media.peer;

import com.calvofen.android.media.SdpCandidate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The candidates gathered so far, by peer.
 */
public class SdpCandidates {
    /**
     * A plain HashMap, so concurrent add calls need outside locking.
     */
    private final Map<String, List<SdpCandidate>> candidates = new HashMap<>();

    public void add(String peer, SdpCandidate candidate) {
        // Creates the peer's list on its first candidate; duplicates are kept, in arrival order.
        candidates.computeIfAbsent(peer, key -> new ArrayList<>()).add(candidate);
    }

    /**
     * Never null: a copy, empty for a peer with no candidates.
     */
    public List<SdpCandidate> candidates(String peer) {
        List<SdpCandidate> list = candidates.get(peer);
        return null == list ? new ArrayList<>() : new ArrayList<>(list);
    }
}
