/*
 * Mutable public defaults for a conference: initial speaker, video and mute, ICE restart, telecom
 * mode and prefix, and a timeout starting at -1.
 */
package com.calvofen.sdk.services.conference;

public class ConferenceConfigurations {

    public long TelecomWaitingForParticipantTimeout = -1;

    public boolean isDefaultOnSpeaker = true;

    public boolean isDefaultVideo = false;

    public boolean isDefaultMute = false;

    public boolean isICERestartEnabled = false;
    
    public String automaticTelecomModePrefix = null;

    public boolean telecomMode = false;
}
