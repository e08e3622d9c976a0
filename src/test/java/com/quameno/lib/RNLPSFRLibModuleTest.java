/*
 * Tests the native module as the launched app holds it. It covers log capture through
 * startLogging, isLogging and sendLogs; sendLogs zips the captured lines and shares them through a
 * chooser whose result resolves or rejects the promise. The ARCore and emulator checks are covered
 * too. Captures read the log on their own thread, so the helpers poll: awaitCaptured reads the
 * module's static sLogcat lines by reflection, and awaitChooser polls the activity for intents
 * started for a result. RecordingPromise keeps the last value or error the module gave it.
 */
package com.quameno.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.quameno.lib.utils.Logcat;
import com.renbeto.MainActivity;
import com.renbeto.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class RNLPSFRLibModuleTest {
  private MainActivity activity;
  private RNLPSFRLibModule module;

  @Before
  public void launchTheApp() {
    // setup takes the activity through create, start and resume, which brings up the React host
    // whose context holds the modules.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    // The module is looked up in the running context rather than constructed, so it is the
    // instance the app registered.
    module = (RNLPSFRLibModule) app.getReactNativeHost().getReactApplicationContext().getNativeModules().stream()
      .filter(m -> m.getName().equals("RNLPSFRLibModule")).findFirst().get();
  }

  @Test
  public void capturedLogsAreSharedThenResolvedOnOkAndRejectedOnCancel() throws Exception {
    RecordingPromise started = new RecordingPromise();
    module.startLogging(started);
    // The promise is read right after the call, so the module has to settle it before returning.
    assertEquals(true, started.value);

    RecordingPromise second = new RecordingPromise();
    module.startLogging(second);
    // A second start while a capture runs is rejected with IllegalStateException.
    assertTrue(second.error instanceof IllegalStateException);

    RecordingPromise logging = new RecordingPromise();
    module.isLogging(logging);
    assertEquals(true, logging.value);

    Log.i("APP3", "a line for the report");
    // The capture reads the log asynchronously, so the line must be seen in it before the zip is
    // made.
    awaitCaptured("a line for the report");
    RecordingPromise sent = new RecordingPromise();
    module.sendLogs(sent);

    Intent chooser = awaitChooser();
    // The chooser wraps the send intent, whose EXTRA_STREAM is the content URI of report.zip in
    // the reports folder of the cache.
    Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content://com.renbeto.reports/reports/report.zip", uri.toString());
    try (ZipFile zip = new ZipFile(new File(activity.getCacheDir(), "reports/report.zip"))) {
      String logs = new String(zip.getInputStream(zip.getEntry("logs.txt")).readAllBytes(), StandardCharsets.UTF_8);
      assertTrue(logs, logs.contains("I/APP3: a line for the report"));
    }

    // Delivering RESULT_OK to the chooser is what resolves sendLogs with true.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
    assertEquals(true, sent.value);
    RecordingPromise stopped = new RecordingPromise(); // let go on the capture's thread once the zip is shared
    // Polls for about two seconds (200 × 10 ms); the same promise is reused, so each isLogging
    // call overwrites its value.
    for (int i = 0; i < 200 && !Boolean.FALSE.equals(stopped.value); i++) {
      module.isLogging(stopped);
      Thread.sleep(10);
    }
    assertEquals(false, stopped.value);

    // The provider keeps the paths of the first test's data folder, so the cancel path shares here.
    module.startLogging(new RecordingPromise());
    awaitCaptured("a line for the report"); // a stop before the capture has begun finds no process
    RecordingPromise cancelled = new RecordingPromise();
    module.sendLogs(cancelled);
    // A cancelled chooser rejects sendLogs with PendingIntent.CanceledException.
    shadowOf(activity).receiveResult(awaitChooser(), Activity.RESULT_CANCELED, null);
    assertTrue(cancelled.error instanceof PendingIntent.CanceledException);
  }

  @Test
  public void aLongCaptureKeepsOnlyItsLastLines() throws Exception {
    // The final assertion checks that this capture keeps at most 20 lines.
    Logcat logcat = new Logcat(20);
    logcat.start();
    for (int i = 0; i < 300; i++) { // enough to pass the log file's buffer
      Log.i("APP3", "line " + i + " " + "x".repeat(100));
    }
    String logs = "";
    // Rewrites the zip until it holds 20 lines or 200 passes have run; an empty string still
    // splits into one element, so the loop enters.
    for (int i = 0; i < 200 && logs.split("\n").length < 20; i++) {
      Thread.sleep(50);
      CountDownLatch written = new CountDownLatch(1);
      // The latch waits for the callback whether toFile calls it at once or later, so the zip is
      // read only after it is written.
      logcat.toFile(activity, file -> written.countDown());
      written.await();
      try (ZipFile zip = new ZipFile(new File(activity.getCacheDir(), "reports/report.zip"))) {
        logs = new String(zip.getInputStream(zip.getEntry("logs.txt")).readAllBytes(), StandardCharsets.UTF_8);
      }
    }
    logcat.stop();
    // 300 lines were logged, yet only 20 are written.
    assertEquals(20, logs.split("\n").length);
  }

  @Test
  public void sendLogsWithoutCaptureRejects() {
    RecordingPromise sent = new RecordingPromise();
    module.sendLogs(sent);
    assertTrue(sent.error instanceof IllegalStateException);
  }

  @Test
  public void arCoreAvailabilityIsEmptyWithoutArCore() {
    RecordingPromise availability = new RecordingPromise();
    module.checkARCoreAvailability(availability);
    assertTrue(((com.facebook.react.bridge.WritableMap) availability.value).toHashMap().isEmpty());
  }

  @Test
  public void emulatorIsToldByItsBuildProperties() {
    RecordingPromise device = new RecordingPromise();
    module.isRunningOnEmulator(device);
    // Robolectric's default build properties do not look like an emulator.
    assertEquals(false, device.value);

    // Changing only the product name turns the answer to true.
    ShadowBuild.setProduct("sdk_gphone64_arm64");
    RecordingPromise emulator = new RecordingPromise();
    module.isRunningOnEmulator(emulator);
    assertEquals(true, emulator.value);
  }

  /** Waits until the running capture holds the line. */
  @SuppressWarnings("unchecked")
  private void awaitCaptured(String text) throws Exception {
    // sLogcat is static, so get(null) below reads it without an instance.
    Field current = RNLPSFRLibModule.class.getDeclaredField("sLogcat");
    current.setAccessible(true);
    Field lines = Logcat.class.getDeclaredField("lines");
    lines.setAccessible(true);
    // This is the capture's own list object, so the loop sees lines as they arrive; after about
    // ten seconds (200 × 50 ms) it returns without failing.
    List<String> captured = (List<String>) lines.get(current.get(null));
    for (int i = 0; i < 200 && captured.stream().noneMatch(l -> l.contains(text)); i++) {
      Thread.sleep(50);
    }
  }

  private Intent awaitChooser() throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      // Each call takes the next started-for-result intent off the shadow's queue, so one chooser
      // is returned only once.
      ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
      if (started != null) {
        return started.intent;
      }
      Thread.sleep(50);
    }
    // About ten seconds without a chooser fails the test.
    throw new AssertionError("no chooser was started");
  }

  /**
   * Keeps only the latest value and error; a later call overwrites them, which the polling loop
   * relies on.
   */
  static class RecordingPromise implements Promise {
    Object value;
    Throwable error;

    @Override
    public void resolve(Object value) {
      this.value = value;
    }

    @Override
    public void reject(Throwable throwable) {
      error = throwable;
    }
  }
}
