package com.calvofen.sdk.logger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CalvofenLoggerTest {
  @Test
  public void messagesReachEveryLoggerAndTheAndroidLevelFilters() {
    List<String> registered = new ArrayList<>();
    CalvofenLoggers.register(new Logger() {
      public void d(String tag, String msg) { registered.add("D " + msg); }
      public void i(String tag, String msg) { registered.add("I " + msg); }
      public void w(String tag, String msg) { registered.add("W " + msg); }
      public void e(String tag, String msg) { registered.add("E " + msg); }
      public void e(String tag, String msg, Throwable e) { registered.add("E " + msg); }
    });
    CalvofenLoggers.getAndroidLogger().setLogLevel(LogLevel.WARN);
    CalvofenLogger logger = new CalvofenLogger("UTL2");

    logger.d("detail");
    logger.w("careful");
    logger.e("failed", new IllegalStateException());

    assertEquals(List.of("D detail", "W careful", "E failed"), registered);
    assertEquals(List.of("careful", "failed"),
      ShadowLog.getLogsForTag("UTL2").stream().map(log -> log.msg).collect(Collectors.toList()));
    CalvofenLoggers.getAndroidLogger().setLogLevel(LogLevel.DEBUG);
  }
}
