package com.calvofen.sdk.models.v1;

public enum ConferenceType {
    SDK_CONF;

    /**
     * The type of the given id; an unknown id is an SDK conference.
     */
    public static ConferenceType fromId(String id) {
        // Case is ignored; null and unknown ids both fall through to SDK_CONF.
        for (ConferenceType type : values()) {
            if (type.name().equalsIgnoreCase(id)) {
                return type;
            }
        }
        return SDK_CONF;
    }
}
