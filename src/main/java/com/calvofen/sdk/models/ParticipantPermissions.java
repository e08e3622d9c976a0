/*
 * Pairs a participant with its set of conference permissions in public, mutable fields.
 */
package com.calvofen.sdk.models;

import com.calvofen.sdk.json.ConferencePermission;

import java.util.Set;

public class ParticipantPermissions {
    public Participant participant;
    public Set<ConferencePermission> permissions;
}
