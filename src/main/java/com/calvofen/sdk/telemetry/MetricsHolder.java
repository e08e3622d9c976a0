/*
 * Builds one telemetry snapshot from per-identifier WebRTC stats arrays. Each org.json array is
 * passed to LocalStats.filterStatsArray with a list of report types, reparsed into Gson and
 * stripped of candidate pairs that are not nominated. Each report is then paired with its
 * counterpart in the previous snapshot so BitrateFilter can derive rates over the elapsed time,
 * and finally trimmed by MetricsFilter into metrics. The candidate-filtered arrays are kept in
 * userStats, and the next holder reads them as its previous values. A failure for one identifier
 * is printed and skips only that identifier.
 */
package com.calvofen.sdk.telemetry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvofen.sdk.utils.Opt;
import com.calvofen.stats.LocalStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class MetricsHolder
{
    private static final String TAG = MetricsHolder.class.getSimpleName();
    /**
     * Static and filled once, by the first construction, then shared by every instance.
     */
    private static ArrayList<String> preallocated_filtered_list_type = new ArrayList<>();

    /**
     * Identifier mapped to its array of reports after the bitrate step and MetricsFilter;
     * TelemetryStats exposes this object directly.
     */
    public final JsonObject metrics;
    private BitrateFilter bitrateFilter;
    private long timestamp;
    /**
     * Candidate-filtered arrays keyed by identifier, which the next holder reads back through
     * statsForUser as the previous values.
     */
    public HashMap<String, JsonArray> userStats;

    private MetricsHolder()
    {
        if (preallocated_filtered_list_type.isEmpty())
        {
            preallocated_filtered_list_type.add("inbound-rtp");
            preallocated_filtered_list_type.add("outbound-rtp");
            preallocated_filtered_list_type.add("remote-inbound-rtp");
            preallocated_filtered_list_type.add("stream");
            preallocated_filtered_list_type.add("track");
            preallocated_filtered_list_type.add("candidate-pair");
        }

        bitrateFilter = new BitrateFilter();
        metrics = new JsonObject();
    }

    /**
     * A Gson true or the string "true" in any case gives true; a JsonObject fails both conversions
     * and gives false, and a null argument also ends in false through the two catches.
     */
    public static boolean asBoolean(JsonElement obj)
    {
        try
        {
            return obj.getAsBoolean();
        } catch (Exception e)
        {
            try
            {
                String val = obj.getAsString();
                return "true".equalsIgnoreCase(val);
            } catch (Exception e2)
            {
                return false;
            }
        }
    }

    /**
     * @param stringHashMap  the collected stats
     * @param timestamp      the current timestamp in millis
     * @param currentMetrics the previous metrics holder
     */
    public MetricsHolder(HashMap<String, JSONArray> stringHashMap
            , long timestamp
            , MetricsHolder currentMetrics
    )
    {
        this();
        userStats = new HashMap<>();
        // Null when there is no previous holder, so getSame finds nothing and every report passes
        // through applyBitrate unchanged on the first snapshot.
        HashMap<String, JsonArray> oldUserStats = Opt.of(currentMetrics).then(metrics -> metrics.userStats).orNull();

        this.timestamp = timestamp;

        // Elapsed milliseconds since the previous snapshot, for example 61,000 − 60,000 = 1,000;
        // with no previous holder it equals the whole timestamp, but then no report has old data
        // to use it.
        double time = this.timestamp - Opt.of(currentMetrics).then(metrics -> metrics.timestamp).or(0L);

        for (Map.Entry<String, JSONArray> input : stringHashMap.entrySet())
        {
            try
            {
                String identifier = input.getKey();

                //we allocate a list to the identifier inside the holder
                //then we get the list, remove all non compatible elements with filter
                JSONArray originalJSON = input.getValue();
                // The org.json result is moved to Gson by serialising it to text and parsing it
                // again, since the two libraries share no object model.
                JSONArray listTypeDirty = LocalStats.filterStatsArray(originalJSON, preallocated_filtered_list_type);
                String liteList = listTypeDirty.toString();
                JsonElement arrayClean = new JsonParser().parse(liteList).getAsJsonArray();
                JsonArray arrayCleaner = filterCandidate(arrayClean.getAsJsonArray());

                JsonArray userList = new JsonArray();
                // Stored before the loop, so the next snapshot sees this identifier's reports even
                // if a later step throws and metrics gets no entry for it.
                userStats.put(identifier, arrayCleaner);

                //we get the previous value if there is one. That's to compute the bitrate
                JsonArray oldValuesForUser = statsForUser(identifier, oldUserStats);
                // A new filter for each identifier; each construction refills MetricsFilter's
                // static whitelist map.
                MetricsFilter filter = new MetricsFilter();

                for (JsonElement entry : arrayCleaner)
                {
                    if (entry.isJsonObject())
                    {
                        JsonObject object = entry.getAsJsonObject();
                        //we get the same object or null from the previously created user array
                        JsonObject sameElement = getSame(object, oldValuesForUser);
                        // The old counterpart is null when the previous snapshot has no matching
                        // report, and applyBitrate then leaves the object as it is.
                        JsonObject modified = applyBitrate(object, sameElement, time);

                        JsonObject filtered = filter.filter(modified);
                        userList.add(filtered);
                    }
                }

                // Reached only when every report of the identifier was processed without an
                // exception.
                metrics.add(identifier, userList);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps only JSON objects; a candidate pair is kept only when filter_candidate accepts it, and
     * every other type is kept.
     */
    private JsonArray filterCandidate(JsonArray beforeFilter)
    {
        JsonArray filtered = new JsonArray();
        for (JsonElement entry : beforeFilter)
        {
            if (entry.isJsonObject())
            {
                JsonObject object = entry.getAsJsonObject();
                String type = "";
                try
                {
                    if (object.has("type"))
                        type = object.get("type").getAsString();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The type comparison is case-insensitive;
                // {"type":"candidate-pair","nominated":"true"} is kept, while a pair without
                // "nominated" is dropped. A type that cannot be read stays "" and the element is
                // kept.
                if ("candidate-pair".equalsIgnoreCase(type) && !filter_candidate.valid(object))
                {
                    continue;
                }

                filtered.add(entry);
            }
        }

        return filtered;
    }

    /**
     * timeInMs is the difference between the current and the previous snapshot timestamps computed
     * in the constructor.
     */
    private JsonObject applyBitrate(JsonObject newData, JsonObject oldData, double timeInMs)
    {
        //we need data for meaningful bitrate.
        if (null == oldData) return newData;

        // Rates are derived only when BitrateFilter.match pairs the two objects as the same
        // report.
        if (bitrateFilter.match(newData, oldData))
        {
            newData = bitrateFilter.filter(newData, oldData, timeInMs);
        }

        return newData;
    }

    /**
     * Returns the first old element that BitrateFilter.match pairs with the new object, scanning
     * linearly, or null when there is no previous array or no match.
     */
    private JsonObject getSame(JsonElement object, JsonArray oldArray)
    {
        if (null == oldArray) return null;

        for (JsonElement elt : oldArray)
        {
            if (elt.isJsonObject())
            {
                JsonObject appended = object.getAsJsonObject();
                JsonObject temp = elt.getAsJsonObject();
                boolean containsKey = bitrateFilter.match(appended, temp);
                if (containsKey)
                    return temp;
            }
        }

        return null;
    }

    /**
     * Return a list of JsonObject, corresponding to the stats of the given user.
     *
     * @param userId              the user identifier
     * @param modifiableOldValues the previous stats, may be null
     * @return the previous stats of the user or null
     */
    private JsonArray statsForUser(String userId, HashMap<String, JsonArray> modifiableOldValues)
    {
        if (null == modifiableOldValues) return null;
        return modifiableOldValues.get(userId);
    }

    /**
     * Shared by all instances; it accepts a candidate pair only when "nominated" reads as true
     * through asBoolean.
     */
    private static SpecificFilter filter_candidate = new SpecificFilter()
    {
        @Override
        public boolean valid(JsonObject object)
        {
            if (null == object) return false;
            try
            {
                if (object.has("nominated"))
                {
                    return asBoolean(object.get("nominated"));
                }
            } catch (Exception e)
            {
            }
            // A missing "nominated" key or a failure while reading it rejects the pair.
            return false;
        }
    };

    public interface SpecificFilter
    {
        boolean valid(JsonObject object);
    }
}
