package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The conference an invitation is about, as the server describes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Conference {
    /**
     * Public fields filled by Jackson; keys the class does not declare are skipped, and missing
     * ones stay null.
     */
    public String conferenceId;
    public String conferenceAlias;
    public String conferenceType;

    public String getConferenceId() {
        return conferenceId;
    }

    public String getConferenceAlias() {
        return conferenceAlias;
    }

    public String getConferenceType() {
        return conferenceType;
    }
}
