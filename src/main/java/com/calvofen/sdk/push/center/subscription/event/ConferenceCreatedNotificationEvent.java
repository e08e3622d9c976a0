package com.calvofen.sdk.push.center.subscription.event;

/**
 * This model represent a notification model that should be sent when a conference is created
 */
public class ConferenceCreatedNotificationEvent implements BaseNotificationEvent {

    public final String conferenceId;
    public final String conferenceAlias;

    /**
     * Either value may be null. toString then prints null inside the quotes, as 'null'.
     */
    public ConferenceCreatedNotificationEvent(String conferenceId, String conferenceAlias) {
        this.conferenceId = conferenceId;
        this.conferenceAlias = conferenceAlias;
    }

    @Override
    public String toString() {
        return "ConferenceCreatedNotificationEvent{" +
                "conferenceId='" + conferenceId + '\'' +
                ", conferenceAlias='" + conferenceAlias + '\'' +
                '}';
    }
}
