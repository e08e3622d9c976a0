package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The conference an invitation event refers to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConferenceInfos {
    /**
     * Only the id and alias are read; other keys are ignored.
     */
    public String conferenceId;
    public String conferenceAlias;
}
