package com.calvofen.sdk.exceptions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CalvofenSentryTest {
  private final MockWebServer server = new MockWebServer();

  @After
  public void stop() throws Exception {
    System.clearProperty("sentry.dsn");
    server.shutdown();
  }

  @Test
  public void anExceptionIsReportedToTheConfiguredServer() throws Exception {
    server.enqueue(new MockResponse().setBody("{\"id\":\"1\"}"));
    System.setProperty("sentry.dsn", "http://public:secret@127.0.0.1:" + server.getPort() + "/1?async=false");

    new CalvofenSentry(RuntimeEnvironment.getApplication()).onException(new IllegalStateException("APP7 crash"));

    RecordedRequest report = server.takeRequest(10, TimeUnit.SECONDS);
    assertNotNull(report);
    assertTrue(report.getPath(), report.getPath().startsWith("/api/1/store/"));
  }
}
