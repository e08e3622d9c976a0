package com.calvofen.sdk.services.localstats.events;

import com.calvofen.stats.LocalStats;

import java.util.List;

/**
 * The local stats of each participant of the conference.
 */
public class LocalStatsEvent {
    public final List<LocalStats> stats;

    /**
     * The list is stored as given, not copied, so callers share it.
     */
    public LocalStatsEvent(List<LocalStats> stats) {
        this.stats = stats;
    }
}
