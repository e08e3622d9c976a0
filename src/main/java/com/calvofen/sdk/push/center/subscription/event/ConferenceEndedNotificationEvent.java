package com.calvofen.sdk.push.center.subscription.event;

/**
 * This model represent a notification model that should be sent when a conference has ended.
 */
public class ConferenceEndedNotificationEvent implements BaseNotificationEvent {

    public final String conferenceId;
    public final String conferenceAlias;

    /**
     * Either value may be null, and toString still quotes it as 'null'.
     */
    public ConferenceEndedNotificationEvent(String conferenceId, String conferenceAlias) {
        this.conferenceId = conferenceId;
        this.conferenceAlias = conferenceAlias;
    }


    @Override
    public String toString() {
        return "ConferenceEndedNotificationEvent{" +
                "conferenceId='" + conferenceId + '\'' +
                ", conferenceAlias='" + conferenceAlias + '\'' +
                '}';
    }
}
