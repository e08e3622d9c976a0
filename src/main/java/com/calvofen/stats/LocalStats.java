/*
 * Wraps a MediaStats dump, a JSON array of stats objects, as one report for a user. The raw text
 * is kept for toJson, and each entry is parsed into a typed stats object. The resulting list can
 * be filtered by type or queried by Java class.
 */
package com.calvofen.stats;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.android.media.utils.MediaStats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStats extends AbstractStats<JSONArray> {

    private static final String TAG = LocalStats.class.getSimpleName();
    /**
     * Holds the Jackson view of the last successfully parsed JSON; a failed parse leaves the
     * earlier value in place.
     */
    private List<HashMap<String, Object>> jsonResult;

    /**
     * Accumulates across calls to addStatFromGlobalJson; only clear empties it.
     */
    private List<AbstractStats<JSONObject>> stats = new ArrayList<>();

    private LocalStats() {

    }

    /**
     * The raw json is whatever MediaStats.toString returns, and its entries are parsed. toJson
     * falls back to an empty array if that text is not a JSON array.
     */
    public LocalStats(MediaStats from) {
        this();

        userId = from.userId;
        addStatFromGlobalJson(from.toString());
    }

    public String userId;

    public String getUserId() {
        return userId;
    }

    @Override
    public JSONArray toJson() {
        try {
            return new JSONArray(getRawJson());
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    @Override
    public String getType() {
        return "local-stats";
    }

    public <STATS> List<STATS> getStatsForClass(Class<STATS> clazz) {
        List<STATS> result = new ArrayList<>();


        for (AbstractStats<JSONObject> one : stats) {
            // Subclasses of clazz match too, which makes the unchecked cast below hold for every
            // added entry.
            if (clazz.isAssignableFrom(one.getClass())) {
                result.add((STATS) one);
            }
        }

        return result;
    }

    private static boolean isValid(List<String> filter, String one) {
        // A null or empty filter accepts every type; null entries inside a filter never match.
        if (null == filter || filter.size() == 0) return true;

        for (String test : filter) if (null != test && test.equals(one)) return true;

        return false;
    }

    public void clear() {
        // rawJson and userId are left as they were, so toJson still returns the last JSON set.
        jsonResult = null;
        stats.clear();
    }

    public static JSONArray filterStatsArray(JSONArray array, List<String> filter) {
        JSONArray result = new JSONArray();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject one = array.getJSONObject(i);

                String type = null;
                if (null != one) {
                    if (one.has("type")) {
                        type = one.getString("type");
                    }
                }

                if (null != type && isValid(filter, type)) {
                    // Objects without a "type" key are dropped, e.g. filter ["codec"] keeps only
                    // entries whose type is "codec".
                    result.put(one);
                }
            }
        } catch (JSONException e) {
        }

        return result;
    }

    public void addStatFromGlobalJson(String json, List<String> filter) {
        // The raw JSON is replaced on every call while parsed stats are appended, so after two
        // calls toJson reflects only the second input.
        setRawJson(json);

        try {
            ObjectMapper mapper = new ObjectMapper();
            jsonResult = mapper.readValue(json, ArrayList.class);
        } catch (IOException e) {

        }

        try {

            // toJson falls back to an empty array on bad input, so invalid JSON adds no stats.
            JSONArray jsonArray = toJson();
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject one = jsonArray.getJSONObject(i);
                    AbstractStats<JSONObject> abstractStat = StatsBuilderFactory.parseObject(one);

                    // Filtering uses the parsed object's getType, so an entry whose type is null
                    // passes only when no filter is given.
                    if (null != abstractStat && isValid(filter, abstractStat.getType())) {
                        stats.add(abstractStat);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addStatFromGlobalJson(String json) {
        addStatFromGlobalJson(json, null);
    }

}
