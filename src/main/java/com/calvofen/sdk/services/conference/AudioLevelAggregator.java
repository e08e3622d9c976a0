/*
 * Tracks which participants speak in each conference and polls their talking levels so callers can
 * query both. Its inner Events object, once registered on an EventBus, saves the speaker list from
 * each ActiveSpeakerChangeEvent and, on each JOINED status, starts a main-thread loop that
 * refreshes levelSpeakers about every 100 ms while the conference is live. audioLevel reads
 * levelSpeakers for the current conference only, while activeSpeakers and isActiveSpeaker read the
 * per-conference lists. Nothing is collected until register has been called.
 */
package com.calvofen.sdk.services.conference;

import android.os.Handler;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.MediaEngine;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.events.v3.ActiveSpeakerChangeEvent;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;
import com.calvofen.sdk.utils.Opt;
import com.calvofen.sdk.utils.handlers.Handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioLevelAggregator {
    private final CalvofenLogger logger = new CalvofenLogger(this.getClass().getSimpleName());

    public class Events {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ActiveSpeakerChangeEvent event) {
            // A null conference id or speaker list is replaced by a default, and each event
            // overwrites the whole previous list for its conference.
            AudioLevelAggregator.this.activeSpeakers.put(Opt.of(event.conferenceId).or(""), Opt.of(event.activeSpeakers).or(new ArrayList<>()));
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ConferenceStatusUpdatedEvent event) {
            try {
                // Only the JOINED state starts polling; other states leave any running loop to end
                // on its own check.
                if(ConferenceStatus.JOINED.equals(event.state)) {
                    String conferenceId = Opt.of(event.conference).then(Conference::getId).orNull();
                    // Levels are cleared only when switching to a different non-null conference,
                    // so rejoining the same one keeps them.
                    if (conferenceId != null && !conferenceId.equals(currentConference)) {
                        levelSpeakers.clear();
                    }
                    // If the id is null, audioLevel returns 0.0 for every conference, because no
                    // id equals null.
                    currentConference = conferenceId;
                    // Each JOINED replaces this field, which is how an older loop learns to stop.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // A loop whose runnable is no longer the current one exits without
                            // rescheduling, so only one loop keeps running.
                            if (runnable == this) {
                                // When the conference is not live, or no media engine exists, the
                                // loop ends and only a new JOINED restarts it.
                                if (CalvofenSDK.conference().isLive()) {
                                    MediaEngine media = CalvofenSDK.mediaDevice().getMedia();
                                    if (media == null) return;
                                    // Between this clear and the fetch completing, audioLevel
                                    // finds no entries and returns 0.0.
                                    levelSpeakers.clear();

                                    // Inside this lambda, this is the enclosing Runnable, so the
                                    // loop reschedules itself 100 ms later unless it has been
                                    // replaced.
                                    final Runnable nextRun = () -> {
                                        if (runnable == this) handler.postDelayed(this, 100);
                                    };

                                    // The local participant's level is fetched only after the
                                    // remote levels, and both the success and error paths
                                    // reschedule, so one failed fetch does not stop polling.
                                    media.fetchTalkingLevels(levelSpeakers)
                                            .then((ThenPromise<Boolean, Double>) result -> media.fetchTalkingLevel())
                                            .then(level -> {
                                                //manually add local participant
                                                if (null != level && 0.0 != level) {
                                                    // The local level is added under the session
                                                    // participant id and skipped when null or exactly
                                                    // 0.0.
                                                    levelSpeakers.put(CalvofenSDK.session().getParticipantId(), level.floatValue());
                                                }

                                                nextRun.run();
                                            })
                                            .error(error -> {
                                                logger.e("caught exception", error);

                                                nextRun.run();
                                            });
                                }
                            }
                        }
                    };
                    // The first tick runs 100 ms after the join.
                    handler.postDelayed(runnable, 100);
                }
            } catch (Exception e) {}
        }

    }

    /**
     * Speaker ids per conference id, written only by the main-thread event handler.
     */
    private HashMap<String, List<String>> activeSpeakers = new HashMap<>();
    /**
     * Level per key; audioLevel accepts keys as plain ids, as id@conferenceId, or containing
     * id@conferenceId.
     */
    private ConcurrentHashMap<String, Float> levelSpeakers = new ConcurrentHashMap<>();
    private String currentConference = null;
    private Events events = new Events();
    private Handler handler = Handlers.main();
    /**
     * Identity of the current polling loop, compared by reference in run.
     */
    private Runnable runnable;

    /**
     * The isRegistered check makes repeated calls harmless.
     */
    public void register(EventBus bus) {
        if (!bus.isRegistered(this.events)) {
            bus.register(this.events);
        }
    }

    public void unregister(EventBus bus) {
        if (bus.isRegistered(this.events)) {
            bus.unregister(this.events);
        }
    }

    //return positive value
    public double audioLevel(Conference conference, String participantId) {
        // Lookup order, e.g. participant p1 in conference c9: key p1@c9, then key p1, then the
        // first key containing p1@c9 such as x/p1@c9.
        try {
            String conferenceId = Opt.of(conference).then(Conference::getId).or("");
            if (participantId != null) {
                // means we are looking at the wrong conference
                if (!conferenceId.equals(currentConference)) {
                    return 0.0;
                }

                String usernameWithConferenceId = participantId + "@" + conferenceId;

                if (levelSpeakers.containsKey(usernameWithConferenceId)) {
                    // Math.abs makes the result non-negative whatever sign the stored level has.
                    return Math.abs(levelSpeakers.get(usernameWithConferenceId));
                }

                if (levelSpeakers.containsKey(participantId)) {
                    return Math.abs(levelSpeakers.get(participantId));
                }

                // Linear scan; when several keys match, iteration order decides which wins.
                for (Map.Entry<String, Float> entry : levelSpeakers.entrySet()) {
                    String key = entry.getKey();
                    Float value = entry.getValue();

                    if ((null != key) && key.contains(usernameWithConferenceId)) {
                        return Math.abs(value);
                    }
                }
            }
        } catch (Throwable e) {
            /*if bad conversion, probably the audio level has not been correctly retrieved */
            e.printStackTrace();
        }
        // A null participant id, a different conference, no matching key or any thrown error all
        // end here with 0.0.
        return 0.0;
    }

    /**
     * Returns the stored list itself, not a copy, so changes by the caller alter the saved list.
     */
    public List<String> activeSpeakers(Conference conference) {
        String conferenceId = Opt.of(conference).then(Conference::getId).orNull();

        if (null != conferenceId && activeSpeakers.containsKey(conferenceId)) {
            List<String> speakers = activeSpeakers.get(conferenceId);
            if (speakers == null) speakers = new ArrayList<>();
            return speakers;
        }
        return new ArrayList<>();
    }

    /**
     * Matches the user id by exact string equality; a missing or empty list gives false.
     */
    public boolean isActiveSpeaker(Conference conference, String user) {
        String conferenceId = Opt.of(conference).then(Conference::getId).orNull();

        if (null != user && null != conferenceId) {
            if (activeSpeakers.containsKey(conferenceId)) {
                List<String> speakers = activeSpeakers.get(conferenceId);
                if (null != speakers && speakers.size() != 0)
                    return speakers.contains(user);
            }
        }

        return false;
    }

    /**
     * The participant must be non-null, since its id is read directly.
     */
    public boolean isActiveSpeaker(Conference conference, Participant participant) {
        return isActiveSpeaker(conference, participant.getId());
    }
}
