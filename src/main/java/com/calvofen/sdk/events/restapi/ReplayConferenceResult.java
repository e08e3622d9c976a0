/*
 * Plain holder of public fields describing a replayed conference, its owner token and two flags.
 */
package com.calvofen.sdk.events.restapi;

public class ReplayConferenceResult {
    public String conferenceId;
    public String conferenceAlias;
    public String ownerToken;
    public boolean isNew;
    public boolean isProtected;
}
