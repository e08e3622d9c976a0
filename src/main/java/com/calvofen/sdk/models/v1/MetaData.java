/*
 * Jackson fills the three public fields from JSON and skips unknown keys. SdkParticipant carries
 * it as its metadata, and any of its fields may stay null.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The app's own description of a participant.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaData {
    public String externalName;
    public String externalId;
    public String externalPhotoUrl;

    public String getExternalName() {
        return externalName;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getExternalPhotoUrl() {
        return externalPhotoUrl;
    }
}
