package com.calvofen.sdk.services.conference.information;

import com.calvofen.sdk.events.v2.VideoStateEvent;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.media.MediaState;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The information of each conference the user knows, by conference id.
 */
public class ConferenceInformationHolder {
    /**
     * Concurrent map, so lookups and creation can come from several threads.
     */
    private final Map<String, ConferenceInformation> informations = new ConcurrentHashMap<>();

    /**
     * The conference's information, made when first asked for.
     */
    public ConferenceInformation getOrCreate(String conferenceId, String alias) {
        // Created atomically once per id; the alias is used only then and is ignored for an id
        // already known.
        return informations.computeIfAbsent(conferenceId, id -> new ConferenceInformation(new Conference(id, alias, false)));
    }

    public ConferenceInformation get(String conferenceId) {
        // A null id gives null rather than the exception the map throws on a null key.
        return null == conferenceId ? null : informations.get(conferenceId);
    }

    public void put(ConferenceInformation information) {
        // Replaces any information kept under the same conference id.
        informations.put(information.getConference().getId(), information);
    }

    /**
     * Sets the local video state of the conference and posts it as a VideoStateEvent.
     */
    public void setVideoState(ConferenceInformation information, MediaState state, EventBus eventBus) {
        // The state is set before posting, so subscribers reading the information see the new
        // value.
        information.setVideoState(state);
        eventBus.post(new VideoStateEvent(information.getConference(), state));
    }
}
