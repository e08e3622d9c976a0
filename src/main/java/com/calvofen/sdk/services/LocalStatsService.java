/*
 * Collects per-participant media statistics from the media SDK for the current conference, either
 * on demand or repeatedly through a LocalStatsHandler that runs this service as its task. Each run
 * reads stats for every conference participant. It folds them into a cache keyed by conference and
 * user, then posts a LocalStatsEvent on the event bus. The telemetry getters use the same per-user
 * lookup with the telemetry flag set. ConferenceStats events received on the main thread turn the
 * current network alarm severities into a score that is posted as QualityIndicators.
 */
package com.calvofen.sdk.services;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.DvcStats;
import com.calvofen.android.media.utils.MediaStats;
import com.calvofen.sdk.events.sdk.QualityIndicators;
import com.calvofen.sdk.json.ConferenceStats;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.services.localstats.LocalStatsHandler;
import com.calvofen.sdk.services.localstats.LocalStatsParticipantInfo;
import com.calvofen.sdk.services.localstats.events.LocalStatsEvent;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;
import com.calvofen.stats.LocalStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocalStatsService extends AbstractCalvofenService implements Runnable {

    /**
     * 5 seconds limit by default
     */
    public final static int NEXT_LOOP_FETCH_MS = 5 * 1000;

    /**
     * Two-level cache from conference id to a map of user id to accumulated info. Entries are
     * created lazily by getParticipantStatsHolder and getParticipantInfo and are never removed
     * here.
     */
    private HashMap<String, HashMap<String, LocalStatsParticipantInfo>> mConferencesHolder = new HashMap();

    /**
     * Non-null exactly while auto-fetch is running. Its presence is what makes repeated start or
     * stop calls return false instead of acting twice.
     */
    private LocalStatsHandler mHandler = null;

    public LocalStatsService(SdkEnvironmentHolder environment) {
        super(environment);
        // Registration lets onEvent receive ConferenceStats posts.
        registerEventBus();
    }

    /**
     * Used to get the cached info.
     * If no value is found, a new empty one will be created and stored in the obj.
     *
     * @return the registered information
     */
    public LocalStatsParticipantInfo getParticipantInfo(String sdkConferenceId, String userId) {
        // The lookup creates missing entries, so repeated calls for the same pair return the same
        // object, which run() keeps adding to.
        HashMap<String, LocalStatsParticipantInfo> participantStatsHolder = getParticipantStatsHolder(sdkConferenceId);

        LocalStatsParticipantInfo info = participantStatsHolder.get(userId);
        if (null == info) {
            info = new LocalStatsParticipantInfo(userId);
            participantStatsHolder.put(userId, info);
        }
        return info;
    }

    /**
     * Method to get again the current stats information for the given participant
     *
     * @return the stats, or null if they are not available
     */
    public LocalStats getLocalStats(String userId) {
        // Reads live stats with the telemetry flag off. The result is null when userId is null or
        // no media SDK is present.
        MediaStats stats = getMediaStats(userId, false);
        if (null == stats) return null;
        else return new LocalStats(stats);
    }

    public List<LocalStats> getLocalStats() {
        // Returns null only when no conference is active. Participants whose stats are null are
        // already filtered out.
        List<MediaStats> info = getMediaStats(false);
        if (null == info) return null;
        else return Map.map(info, LocalStats::new);
    }

    /**
     * Keys each telemetry array by its MediaStats userId, so a repeated userId overwrites the
     * earlier entry. Returns null when no conference is active.
     */
    HashMap<String, JSONArray> getTelemetryMetrics() {
        final List<MediaStats> info = getMediaStats(true);
        if (null == info) return null;

        HashMap<String, JSONArray> holder = new HashMap<>();
        for (MediaStats stats : info) {
            holder.put(stats.userId, stats.toJson());
        }
        return holder;
    }

    JSONObject getDvcTelemetryMetrics() {
        // Null when there is no media SDK or no conference, or when the conference is not Dolby
        // Voice.
        return Opt.of(getDvcStats())
                .then(DvcStats::toJson)
                .orNull();
    }

    private MediaStats getMediaStats(String userId, boolean telemetry) {
        if (null == userId) {
            return null;
        }
        MediaSDK mediaSDK = CalvofenSDK.mediaDevice().getMedia();
        if (null == mediaSDK) {
            return null;
        }

        if (telemetry) {
            return mediaSDK.getTelemetryMetrics(userId);
        } else {
            return mediaSDK.getMediaStats(userId);
        }
    }

    private List<MediaStats> getMediaStats(boolean telemetry) {
        // The Opt chain avoids calling getConference when CalvofenSDK.conference() is null.
        Conference conference = Opt.of(CalvofenSDK.conference())
                .then(ConferenceService::getConference)
                .orNull();

        if (null == conference) {
            return null;
        }

        // Only locally active participants are queried, and their ids keep participant order.
        final List<String> connected = Map.map(Map.filter(CalvofenSDK.conference().getParticipants(), Participant::isLocallyActive), Participant::getId);

        //Dolby Voice conferences also need the all-zero id at the end
        if (conference.isDolbyVoice())
            connected.add("00000000-0000-0000-0000-000000000000");

        // Each id is looked up separately, and ids with no stats are dropped rather than kept as
        // nulls.
        return Map.filter(Map.map(connected, uuid -> getMediaStats(uuid, telemetry)), Objects::nonNull);
    }

    private DvcStats getDvcStats() {
        MediaSDK mediaSDK = CalvofenSDK.mediaDevice().getMedia();
        if (mediaSDK == null) return null;

        Conference conference = Opt.of(CalvofenSDK.conference())
                .then(ConferenceService::getConference)
                .orNull();

        if (null == conference) {
            return null;
        }
        if (conference.isDolbyVoice())
            return mediaSDK.getDvcTelemetryMetrics();
        else
            return null;
    }

    /**
     * Method used to start fetching stats of the conference
     * This call will result in regular LocalStatsEvent posts
     *
     * @return true if it can be started, false otherwise
     */
    public boolean startAutoFetch() {
        if (null == mHandler) {
            // The handler is given this service as the task it repeats, along with
            // NEXT_LOOP_FETCH_MS.
            mHandler = new LocalStatsHandler(this, NEXT_LOOP_FETCH_MS);
            // When a handler already exists, the method returns false and does not restart
            // anything.
            mHandler.startAutoFetch();
            return true;
        }
        return false;
    }

    public boolean stopAutoFetch() {
        if (null != mHandler) {
            mHandler.stopAutoFetch();
            // Clearing the field lets a later startAutoFetch create a fresh handler. Returns false
            // when nothing was running.
            mHandler = null;
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        List<LocalStats> stats = new ArrayList<>();

        // Unlike getMediaStats, this assumes CalvofenSDK.conference() is non-null.
        Conference conference = CalvofenSDK.conference().getConference();
        if (null != conference) {

            List<Participant> participants = conference.getParticipants();

            // Unlike getMediaStats(boolean), this loop includes every participant, not only
            // locally active ones. A participant without available stats adds a null element to
            // the list.
            for (int i = 0; i < participants.size(); i++) {
                Participant participant = participants.get(i);
                LocalStats elem = getLocalStats(participant.getId());
                // Info is keyed by the conference's own id, so accumulated history stays separate
                // for each conference.
                LocalStatsParticipantInfo info = getParticipantInfo(conference.getId(), participant.getId());
                info.addFromLocalStats(elem);
                stats.add(elem);
            }

            // The event is posted whenever a conference exists, even with an empty participant
            // list.
            getEventBus().post(new LocalStatsEvent(stats));
        }
    }


    /**
     * Method used to access the map per conference providing fast read/access to all
     * metrics per participants
     *
     * @param sdkConferenceId the conference concerned
     * @return the non null map
     */
    private HashMap<String, LocalStatsParticipantInfo> getParticipantStatsHolder(String sdkConferenceId) {
        HashMap<String, LocalStatsParticipantInfo> localStatsParticipantStatsInfoHashMap = mConferencesHolder.get(sdkConferenceId);
        if (null == localStatsParticipantStatsInfoHashMap) {
            localStatsParticipantStatsInfoHashMap = new HashMap<>();
            mConferencesHolder.put(sdkConferenceId, localStatsParticipantStatsInfoHashMap);
        }

        return localStatsParticipantStatsInfoHashMap;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConferenceStats conferenceStats) {
        // Stats with no conference id, or with an id other than the current conference's, are
        // ignored.
        String conferenceId = CalvofenSDK.conference().getConferenceId();

        if (null != conferenceStats.getConference_id() && conferenceStats.getConference_id().equals(conferenceId)) {
            HashMap<DvcAlarm, DvcSeverity> alarmsStatus = CalvofenSDK.conference().getAlarmsStatus();
            // Stays 0 when no alarm map is available, so a QualityIndicators with 0 is still
            // posted.
            float mos = 0;

            if (null != alarmsStatus) {
                // A missing alarm entry counts as UNKNOWN.
                DvcSeverity up = Opt.of(alarmsStatus.get(DvcAlarm.NETWORK_UP)).or(DvcSeverity.UNKNOWN);
                DvcSeverity down = Opt.of(alarmsStatus.get(DvcAlarm.NETWORK_DOWN)).or(DvcSeverity.UNKNOWN);

                DvcSeverity check = up;
                // The severity declared later in DvcSeverity wins, and a tie keeps the upstream
                // value. For example, if RED is declared after AMBER, an upstream AMBER with a
                // downstream RED yields RED.
                if (down.ordinal() > up.ordinal())
                    check = down;

                mos = mosFromSeverity(check);
            }
            getEventBus().post(new QualityIndicators(mos));
        }
    }

    private float mosFromSeverity(DvcSeverity severity) {
        // RED gives 1, AMBER gives 3 and GREEN gives 5. Any other severity, such as UNKNOWN, falls
        // through to 0.
        switch (severity) {
            case RED:
                return 1.f;
            case AMBER:
                return 3.f;
            case GREEN:
                return 5.f;
        }

        return 0;
    }
}
