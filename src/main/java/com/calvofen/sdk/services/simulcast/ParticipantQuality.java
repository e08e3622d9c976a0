/*
 * Pairs a participant id with a requested Quality and logs each creation; the one-argument
 * constructor uses ALL as the id.
 */
package com.calvofen.sdk.services.simulcast;

import com.calvofen.sdk.logger.CalvofenLogger;

public class ParticipantQuality {
    public static final String ALL = "*";

    private final CalvofenLogger logger = new CalvofenLogger(getClass().getSimpleName());

    public final Quality quality;
    public final String id;

    public ParticipantQuality(String id, Quality requestedQuality) {
        logger.d("create for " + id + " " + requestedQuality);

        this.id = id;
        this.quality = requestedQuality;
    }

    public ParticipantQuality(Quality requestedQuality) {
        this(ALL, requestedQuality);
    }
}
