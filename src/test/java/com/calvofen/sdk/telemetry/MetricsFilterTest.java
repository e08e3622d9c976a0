/*
 * MetricsFilter keeps only listed members of a stats object and drops the rest, such as
 * fractionLost and remoteSource.
 */
package com.calvofen.sdk.telemetry;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class MetricsFilterTest {
  @Test
  public void onlyWhitelistedStatsAreKept() {
    JsonObject remote = JsonParser.parseString("{\"type\":\"remote-inbound-rtp\",\"id\":\"r1\",\"packetsLost\":3,"
      + "\"roundTripTime\":0.2,\"jitter\":0.01,\"fractionLost\":0.1}").getAsJsonObject();
    JsonObject sentVideo = JsonParser.parseString("{\"type\":\"track\",\"kind\":\"video\",\"framesSent\":30,"
      + "\"frameWidth\":640,\"remoteSource\":false}").getAsJsonObject();

    // Gson compares JSON objects member by member regardless of order, so only the dropped keys
    // matter: fractionLost from the remote report and remoteSource from the sent video track.
    assertEquals(JsonParser.parseString("{\"type\":\"remote-inbound-rtp\",\"id\":\"r1\",\"packetsLost\":3,"
      + "\"roundTripTime\":0.2,\"jitter\":0.01}"), new MetricsFilter().filter(remote));
    assertEquals(JsonParser.parseString("{\"type\":\"track\",\"kind\":\"video\",\"framesSent\":30,\"frameWidth\":640}"),
      new MetricsFilter().filter(sentVideo));
  }
}
