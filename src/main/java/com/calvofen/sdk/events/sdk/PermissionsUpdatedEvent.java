/*
 * Event carrying the updated set of conference permissions.
 */
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.json.ConferencePermission;

import java.util.HashSet;
import java.util.Set;

public class PermissionsUpdatedEvent {
    public Set<ConferencePermission> permissions;

    public PermissionsUpdatedEvent(Set<ConferencePermission> conferencePermissions) {
        // Copies into a new HashSet so later changes to the caller's set do not reach this event;
        // a null argument throws.
        this.permissions = new HashSet<>();
        this.permissions.addAll(conferencePermissions);
    }
}
