package com.calvofen.sdk.models.v1;

/**
 * Where a participant stands in a conference. toString() gives name(), which valueOf() reads
 * back.
 */
public enum ConferenceParticipantStatus {
    UNKNOWN,
    RESERVED,
    IN_PROGRESS,
    CONNECTING,
    ON_AIR,
    DECLINE,
    LEFT,
    KICKED,
    ERROR;

    /**
     * Reads a status in any case; null or an unknown value gives UNKNOWN.
     */
    public static ConferenceParticipantStatus fromString(String status) {
        // equalsIgnoreCase(null) is false, so null falls through to UNKNOWN; "on_air" reads as
        // ON_AIR.
        for (ConferenceParticipantStatus value : values()) {
            if (value.name().equalsIgnoreCase(status)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
