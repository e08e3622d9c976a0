/*
 * Mutable bean holding a participant's display name, external id and avatar URL. Unknown JSON
 * fields are ignored. Jackson builds it through the no-argument constructor and the setters, and
 * SDK code can fill all three values at once through the other constructor.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * How a participant shows to the others: a name, the app's own id for them and an avatar.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParticipantInfo {
    private String name;
    private String externalId;
    private String avatarUrl;

    /**
     * Needed by Jackson, which creates the object empty and then sets each property; a property
     * missing from the JSON stays null.
     */
    public ParticipantInfo() {
    }

    public ParticipantInfo(String name, String externalId, String avatarUrl) {
        this.name = name;
        this.externalId = externalId;
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
