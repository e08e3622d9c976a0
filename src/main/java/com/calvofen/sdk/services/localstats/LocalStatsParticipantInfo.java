/*
 * Keeps a rolling, timestamped history of received traffic for one remote user and classifies the
 * link from it. Each addFromLocalStats call appends packet and byte counts per media type from the
 * inbound RTP stats, plus one summed packet count. It then drops samples older than 50 seconds.
 * Next it asks currentType.next for a transition and posts a LocalStatsUserChangeEvent on the
 * default EventBus when one is returned. Classification uses only the per-type packet lists and
 * checks whether the count rose within a recent time window.
 */
package com.calvofen.sdk.services.localstats;

import com.calvofen.sdk.services.LocalStatsService;
import com.calvofen.sdk.services.localstats.events.LocalStatsUserChangeEvent;
import com.calvofen.stats.LocalStats;
import com.calvofen.stats.RTCInboundRTPStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LocalStatsParticipantInfo {
    // ----------------------------------------------------------------------------------------------------- //
    // [ monitored constants

    private static final long MAXIMUM_DIFFERENCE_MS = 50_000;

    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_AUDIO = "audio";

    // ]
    // ----------------------------------------------------------------------------------------------------- //

    private final static String TAG = LocalStatsParticipantInfo.class.getSimpleName();

    /**
     * Carried in every posted change event.
     */
    private String mUserId;

    /**
     * Keyed by the stats' media type string; each list is oldest first because samples are
     * appended with the current time, which the purge and window scans rely on.
     */
    private HashMap<String, List<TimePoint>> mPacketReceived;
    private HashMap<String, List<TimePoint>> mBytesReceived;
    /**
     * Gets one sample per call, even when stats is null, where the count is 0.
     */
    private List<TimePoint> mPacketOverallReceived;
    /**
     * Starts at DEFAULT and changes only when next returns a non-null type.
     */
    private LocalStatsUserTypes currentType;

    public LocalStatsParticipantInfo(String id) {
        mUserId = id;
        mPacketReceived = new HashMap<>();
        mBytesReceived = new HashMap<>();
        mPacketOverallReceived = new ArrayList<>();
        currentType = LocalStatsUserTypes.DEFAULT;
    }

    public void addFromLocalStats(LocalStats stats) {
        long overallPacketCount = 0;
        // Null stats still records an overall zero and runs the purge and state check.
        if (null != stats) {
            List<RTCInboundRTPStats> receivedList =
                    stats.getStatsForClass(RTCInboundRTPStats.class);

            for (RTCInboundRTPStats inboundRTPStats : receivedList) {
                String type = inboundRTPStats.mediaType;
                // Entries without a media type are skipped entirely, including from the overall
                // sum.
                if (null != type) {

                    getPacketReceived(type).add(new TimePoint(System.currentTimeMillis(),
                            inboundRTPStats.packetsReceived));
                    getBytesReceived(type).add(new TimePoint(System.currentTimeMillis(),
                            inboundRTPStats.bytesReceived));

                    // For example audio 120 plus video 300 records an overall 420.
                    overallPacketCount += inboundRTPStats.packetsReceived;

                }
            }
        }

        mPacketOverallReceived.add(new TimePoint(System.currentTimeMillis(),
                overallPacketCount));

        purge();

        checkUserState();
    }

    public LocalStatsUserTypes getCurrentType() {
        return currentType;
    }

    /**
     * Example: audio flat but video rising in its window returns false, because one active type is
     * enough.
     */
    public boolean isDisconnected() {
        List<String> keys = new ArrayList<>();
        keys.addAll(mPacketReceived.keySet());

        // No media type recorded yet counts as disconnected, and isFluctuating does the same.
        if (keys.size() == 0) return true;

        for (String key : keys) {
            if (!isDisconnected(mPacketReceived.get(key))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Its window is half as long as isDisconnected's, so a user found disconnected is always
     * fluctuating too.
     */
    public boolean isFluctuating() {
        List<String> keys = new ArrayList<>();
        keys.addAll(mPacketReceived.keySet());

        if (keys.size() == 0) return true;

        for (String key : keys) {
            if (!isFluctuating(mPacketReceived.get(key))) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when the count has not changed over the last sampling interval: the window holds the
     * last two samples. A null list counts as not fluctuating.
     */
    private boolean isFluctuating(List<TimePoint> points) {
        if (null == points) return false;
        //check from last added stats, to first one, any stat not having different value than the others
        return isListDisconnectedForTime(points, 2 * LocalStatsService.NEXT_LOOP_FETCH_MS);
    }

    /**
     * Same test as isFluctuating but over the last three sampling intervals.
     */
    private boolean isDisconnected(List<TimePoint> points) {
        if (null == points) return false;
        //check from last added stats, to first one, any stat not having different value than the others
        return isListDisconnectedForTime(points, 4 * LocalStatsService.NEXT_LOOP_FETCH_MS);
    }

    /**
     * Scans from the newest sample back while samples fall inside the window, tracking the lowest
     * and highest packet counts. It returns false only when the highest exceeds the lowest.
     * Example: counts 100, 100, 100 inside the window return true, while 100 then 140 return
     * false. Fewer than two samples in total, or none inside the window, return true.
     */
    private boolean isListDisconnectedForTime(List<TimePoint> points, long diffThisMillis) {
        long lastTimestamp = System.currentTimeMillis() - diffThisMillis;

        if (points.size() > 1) {
            int i = points.size() - 1;
            boolean disconnectedForTime = true;

            long lastDiffs = -1;
            long mostRecentDiff = -1;

            boolean iterate = true;

            // Stops at the first sample outside the window, since every earlier one is older
            // still.
            while (i >= 0 && iterate) {
                TimePoint point = points.get(i);

                //only the points within the time window are taken into account
                if (point.getTime() > lastTimestamp) {
                    // -1 marks that no in-window sample has been seen yet.
                    if (lastDiffs == -1 || lastDiffs > point.getPackets()) {
                        lastDiffs = point.getPackets();
                    }

                    if (mostRecentDiff < point.getPackets()) {
                        mostRecentDiff = point.getPackets();
                    }
                } else {
                    iterate = false;
                }
                i--;
            }

            // A lastDiffs of 0 or more means at least one sample fell inside the window.
            if (lastDiffs >= 0 && mostRecentDiff > lastDiffs) {
                disconnectedForTime = false;
            }

            return disconnectedForTime;
        }

        return true;
    }

    // --------------------------------------------------------------------------- //
    // [ Private field Accessors

    private List<TimePoint> getPacketReceived(String type) {
        return getTimeList(type, mPacketReceived);
    }

    private List<TimePoint> getBytesReceived(String type) {
        return getTimeList(type, mBytesReceived);
    }

    private List<TimePoint> getTimeList(String type, HashMap<String, List<TimePoint>> source) {
        // Locking the map keeps the lookup and the insert together, so two callers asking for the
        // same type share one list.
        synchronized (source) {
            List<TimePoint> list = source.get(type);
            if (null == list) {
                list = new ArrayList<>();
                source.put(type, list);
            }
            return list;
        }
    }


    // ]
    // --------------------------------------------------------------------------- //

    // --------------------------------------------------------------------------- //
    // [ Purging

    private void purge() {
        removeInMap(mBytesReceived);
        removeInMap(mPacketReceived);
        removeInList(mPacketOverallReceived);
    }

    private void removeInMap(Map<String, List<TimePoint>> maps) {
        // Only the map is locked; the lists inside are changed without a lock.
        synchronized (maps) {
            for (String key : maps.keySet()) {
                List<TimePoint> list = maps.get(key);
                removeInList(list);
            }
        }
    }

    /**
     * Removes samples from the front until it meets one within 50 seconds; i stays 0 because each
     * removal shifts the next sample into place.
     */
    private void removeInList(List<TimePoint> list) {
        long diff = System.currentTimeMillis() - MAXIMUM_DIFFERENCE_MS;

        int i = 0;
        boolean iterate = true;

        while (i < list.size() && iterate) {
            TimePoint time = list.get(i);

            // Example: at now = 100000 the cutoff is 50000, so a sample at 49000 is removed and
            // one at 60000 ends the loop.
            if (time.getTime() < diff) {
                list.remove(i);
            } else {
                iterate = false;
            }
        }
    }

    // ]
    // --------------------------------------------------------------------------- //


    // --------------------------------------------------------------------------- //
    // [ Transition states
    private void checkUserState() {
        boolean disconnected = isDisconnected();
        boolean fluctuating = isFluctuating();

        // A null result means no transition, so the type is kept and no event is posted.
        LocalStatsUserTypes new_type = currentType.next(disconnected, fluctuating);
        if (new_type != null) {
            LocalStatsUserTypes old_type = currentType;

            currentType = new_type;
            EventBus.getDefault().post(new LocalStatsUserChangeEvent(mUserId,
                    this, old_type, new_type));
        }
    }

    // ]
    // --------------------------------------------------------------------------- //
}
