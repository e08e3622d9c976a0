/*
 * Checks the JSON payload of TelemetryStats. Two samples of one user's stats are built, and the
 * second is given the first's metrics holder. The second sample's JSON is then checked for four
 * things: the bitrate derived from the two byte counts and timestamps, which stat types and fields
 * survive filtering, the alarm levels, and the absence of device stats, which only the first
 * sample carries.
 */
package com.calvofen.sdk.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TelemetryStatsTest {
  private static HashMap<String, JSONArray> stats(long bytesSent) throws Exception {
    HashMap<String, JSONArray> byUser = new HashMap<>();
    // One user with three reports: an outbound-rtp whose bytesSent varies and which carries an
    // extra secret field, an unnominated candidate-pair and a codec. The size assertion below
    // shows that only the outbound-rtp is kept.
    byUser.put("u1", new JSONArray("[{\"type\":\"outbound-rtp\",\"id\":\"o1\",\"bytesSent\":" + bytesSent + ",\"secret\":1},"
      + "{\"type\":\"candidate-pair\",\"id\":\"c1\",\"nominated\":false},{\"type\":\"codec\",\"id\":\"x\"}]"));
    return byUser;
  }

  @Test
  public void aPayloadCarriesFilteredMetricsBitratesAndAlarms() throws Exception {
    HashMap<DvcAlarm, DvcSeverity> alarms = new HashMap<>();
    alarms.put(DvcAlarm.NETWORK_DOWN, DvcSeverity.RED);
    alarms.put(DvcAlarm.MIC_CLIPPING, null);
    TelemetryStats first = new TelemetryStats("conf", "u1", stats(1000), null, 10_000, new JSONObject("{\"mos\":4}"), null, alarms);
    // Passing the first sample's holder is what lets the second compute rates against the earlier
    // byte count and timestamp.
    TelemetryStats second = new TelemetryStats("conf", "u1", stats(3000), first.getWebrtcMetricsHolder(), 12_000, null, new JsonObject(), alarms);

    JsonObject json = second.toJson();
    assertEquals("webrtc", json.get("type").getAsString());
    assertEquals(12_000, json.get("timestamp").getAsLong());
    JsonObject outbound = json.getAsJsonObject("metrics").getAsJsonArray("u1").get(0).getAsJsonObject();
    // 8000 = (3000 − 1000) bytes × 8 bits over (12000 − 10000) ms, that is 16000 bits in 2 s.
    assertEquals(8000.0, outbound.get("bitrateSent").getAsDouble(), 0.001);
    assertFalse(outbound.has("secret"));
    assertEquals(1, json.getAsJsonObject("metrics").getAsJsonArray("u1").size());
    // A RED severity is written as 3 and a null severity as 0. NETWORK_DOWN appears under the key
    // networkDownlink.
    assertEquals(3, json.getAsJsonObject("ragAlarms").get("networkDownlink").getAsInt());
    assertEquals(0, json.getAsJsonObject("ragAlarms").get("micClipping").getAsInt());
    // A null JSONObject and an empty JsonObject leave out both dvcStats and devices.
    assertFalse(json.has("dvcStats") || json.has("devices"));
    assertEquals(4, first.toJson().getAsJsonObject("dvcStats").get("mos").getAsInt());
  }
}
