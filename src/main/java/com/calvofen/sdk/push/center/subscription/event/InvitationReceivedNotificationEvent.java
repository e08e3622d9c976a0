package com.calvofen.sdk.push.center.subscription.event;

import com.calvofen.sdk.push.center.invitation.InvitationBundle;

/**
 * This event can be sent when an invitation is received/processed
 */
public class InvitationReceivedNotificationEvent implements BaseNotificationEvent {
    public InvitationBundle invitation;

    /**
     * This form leaves invitation null, so readers must check before using it.
     */
    public InvitationReceivedNotificationEvent() {
    }

    public InvitationReceivedNotificationEvent(InvitationBundle invitation) {
        this.invitation = invitation;
    }

}
