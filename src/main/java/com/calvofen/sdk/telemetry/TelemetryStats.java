/*
 * Assembles one "webrtc" telemetry payload, version "1.1", for a conference and user. The
 * constructor builds a MetricsHolder from the raw stats and the previous holder, converts the DVC
 * stats from org.json to Gson, and turns each alarm into its severity ordinal. toJson lays these
 * out as a single JsonObject. getWebrtcMetricsHolder exposes the holder, which the MetricsHolder
 * constructor accepts as the previous snapshot for computing bitrates.
 */
package com.calvofen.sdk.telemetry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.sdk.utils.Opt;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelemetryStats
{
    private static final String TYPE = "webrtc";
    private static final String VERSION = "1.1";

    private String conferenceId;
    private String userId;
    private MetricsHolder webrtcMetricsHolder;
    private long timestamp;
    private JsonObject metrics;
    private JsonElement dvcStats;
    private JsonObject devices;
    private JsonObject ragAlarms;

    private TelemetryStats()
    {
        timestamp = System.currentTimeMillis();
    }

    public TelemetryStats(String conferenceId
            , String userId
            , HashMap<String, JSONArray> stringHashMap
            , MetricsHolder currentMetrics
            , long timestamp
            , JSONObject dvcStats
            , JsonObject devices
            , HashMap<DvcAlarm, DvcSeverity> dvcAlarmDvcSeverityHashMap
    )
    {
        this.conferenceId = conferenceId;
        this.userId = userId;
        this.webrtcMetricsHolder = new MetricsHolder(stringHashMap, timestamp, currentMetrics);
        this.metrics = webrtcMetricsHolder.metrics;

        this.timestamp = timestamp;
        this.dvcStats = null;
        // The stats are reparsed from text to move from org.json to Gson; a null argument keeps
        // dvcStats null, and toJson then leaves the key out.
        if (null != dvcStats)
            this.dvcStats = JsonParser.parseString(dvcStats.toString());
        this.devices = devices;


        ragAlarms = new JsonObject();
        // The alarm map must not be null; a null severity is sent as UNKNOWN, and the value sent
        // is the enum ordinal, so reordering DvcSeverity changes the numbers.
        for (DvcAlarm key : dvcAlarmDvcSeverityHashMap.keySet())
        {
            DvcSeverity severityEnum = Opt.of(dvcAlarmDvcSeverityHashMap.get(key)).or(DvcSeverity.UNKNOWN);
            ragAlarms.addProperty(key.toAlarmProperty(), severityEnum.ordinal());
        }
    }

    public MetricsHolder getWebrtcMetricsHolder()
    {
        return webrtcMetricsHolder;
    }

    public String getConferenceId()
    {
        return conferenceId;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public JsonObject toJson()
    {
        JsonObject input = new JsonObject();
        input.addProperty("conferenceId", conferenceId);
        input.addProperty("timestamp", timestamp);
        input.addProperty("type", TYPE);
        input.addProperty("userId", userId);
        input.addProperty("version", VERSION);
        // Added as the holder's own object rather than a copy, and always present even when empty.
        input.add("metrics", metrics);

        if (null != dvcStats)
        {
            input.add("dvcStats", dvcStats);
        }

        // devices is left out when null or empty, whereas ragAlarms below is always included,
        // possibly as an empty object.
        if (null != devices && !devices.entrySet().isEmpty())
        {
            input.add("devices", devices);
        }

        input.add("ragAlarms", ragAlarms);

        return input;
    }
}
