package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * equivalent of the API 'conference/create' result
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateConferenceResult {

    /**
     * The id of the conference
     */
    public String conferenceId;

    /**
     * True if the conference has been created, false if the conference has been reused
     */
    public boolean isNew;

    /**
     * The owner token
     */
    public String ownerToken;

    /**
     * If the conference is audio only
     */
    public boolean isAudioOnly;

    /**
     * If the conference is protected
     */
    public boolean isProtected;

    /**
     * The conference alias
     */
    public String conferenceAlias;
}
