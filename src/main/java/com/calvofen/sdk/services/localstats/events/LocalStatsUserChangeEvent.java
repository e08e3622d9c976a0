/*
 * Immutable event carrying one participant's connectivity change: its id, its info, and its type
 * before and after the change.
 */
package com.calvofen.sdk.services.localstats.events;

import com.calvofen.sdk.services.localstats.LocalStatsParticipantInfo;
import com.calvofen.sdk.services.localstats.LocalStatsUserTypes;

/**
 * A participant's connectivity changed type.
 */
public class LocalStatsUserChangeEvent {
    public final String userId;
    public final LocalStatsParticipantInfo info;
    /**
     * Both types are LocalStatsUserTypes values, whose next method returns null when the type
     * would stay the same.
     */
    public final LocalStatsUserTypes oldType;
    public final LocalStatsUserTypes newType;

    public LocalStatsUserChangeEvent(String userId, LocalStatsParticipantInfo info,
                                     LocalStatsUserTypes oldType, LocalStatsUserTypes newType) {
        this.userId = userId;
        this.info = info;
        this.oldType = oldType;
        this.newType = newType;
    }
}
