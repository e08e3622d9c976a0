/*
 * Exercises DeviceManagerSupport against Robolectric's audio, Bluetooth and settings shadows, with
 * a NativeMediaEngine receiving what the support reports. start builds a support on the engine's
 * handle and records it, so @After stops and destroys each one. device fills synthetic platform
 * devices by reflection, plug adds one and runs the main looper so callbacks fire, and await polls
 * a condition for about five seconds. The tests cover several areas: the device list and how it
 * changes as devices come and go, route selection and its return codes, fallbacks, pause and
 * resume, mode and volume reports, logging and the dump.
 */
package com.zalsalin.voice.devicemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPort;
import android.os.Looper;
import android.provider.Settings;

import com.calvofen.android.media.engine.NativeMediaEngine;
import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/** DeviceManagerSupport driven as the native media engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerSupportTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
  private final ShadowAudioManager shadowAudioManager = shadowOf(audioManager);
  private final NativeMediaEngine engine = new NativeMediaEngine();
  private final List<DeviceManagerSupport> created = new ArrayList<>();

  @Before
  public void builtInDevices() {
    // Each test starts with an earpiece (id 1) and a speaker (id 2); other devices are added per
    // test.
    shadowAudioManager.setOutputDevices(Arrays.asList(
      device(android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, 1, true, "earpiece"),
      device(android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2, true, "speaker")));
  }

  @After
  public void release() {
    for (DeviceManagerSupport support : created) {
      support.stop();
      // Stop comes before destroy, the same order the logging test uses.
      support.destroy();
    }
  }

  @Test
  public void deviceListFollowsUsbWiredAndBluetoothDevices() throws Exception {
    shadowAudioManager.setIsBluetoothScoAvailableOffCall(true);
    DeviceManagerSupport support = start();
    // types lists the types of the listed devices in order, here the earpiece and the speaker.
    assertEquals("[1, 2]", types(support.getAudioDevices()));

    plug(device(android.media.AudioDeviceInfo.TYPE_USB_DEVICE, 11, true, "usb dac"));
    // Each plug replaces the first entry: the USB device takes the earpiece's place, then the
    // wired headset takes the USB device's.
    await(() -> types(engine.getAudioDevices()).equals("[11, 2]"));
    plug(device(android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET, 3, true, "headset"));
    await(() -> types(engine.getAudioDevices()).equals("[3, 2]"));
    plug(device(android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO, 7, true, "bt headset"));
    // The SCO sink (id 7) and source (id 8) share a name and end up as one entry appended after
    // the speaker.
    plug(device(android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO, 8, false, "bt headset"));
    await(() -> types(engine.getAudioDevices()).equals("[3, 2, 7]"));
    // Index 2 is the Bluetooth entry, named after the platform device.
    assertEquals("bt headset", engine.getAudioDevices()[2].name());
  }

  @Test
  public void routeSelectionIsBracketedAndReportsItsResult() throws Exception {
    DeviceManagerSupport support = start();

    // 0 means the route was applied, and the engine was told of exactly one change, both its start
    // and its end.
    assertEquals(0, support.setAudioRoute(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER));
    assertTrue(audioManager.isSpeakerphoneOn());
    assertEquals(1, engine.getRouteChangesStarted());
    assertEquals(1, engine.getRouteChangesEnded());
    assertTrue(engine.getAudioDevices()[1].isActive());

    // Already the route, or no such device: nothing is applied.
    assertEquals(-1, support.setAudioRoute(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER));
    assertEquals(-1, support.setAudioRoute(AudioDeviceInfo.TYPE_USB_DEVICE));
    // Neither refused call opened a route change.
    assertEquals(1, engine.getRouteChangesStarted());

    // The OS dropped the speaker behind the manager's back: applied again, the list is unchanged.
    audioManager.setSpeakerphoneOn(false);
    // A route reapplied this way returns -2, not 0, and the speaker is back on once the call
    // returns.
    assertEquals(-2, support.setAudioRoute(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER));
    assertTrue(audioManager.isSpeakerphoneOn());
  }

  @Test
  public void speakerFallbackTakesOverFromTheEarpiece() throws Exception {
    DeviceManagerSupport support = start();
    // With an earpiece present, the fallback starts as type 1.
    assertEquals(1, support.getFallbackDevice());

    assertTrue(support.setFallbackDevice(2));
    assertEquals(2, support.getFallbackDevice());
    support.setAudioRoute(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
    audioManager.setSpeakerphoneOn(false);
    // With the speaker as fallback, switching speakerphone off while routed there gets it turned
    // back on; await allows about five seconds.
    await(audioManager::isSpeakerphoneOn);
  }

  @Test
  public void earpieceFallbackIsRefusedWithoutAnEarpiece() throws Exception {
    // No output devices at all, yet the list below still holds the speaker, so the speaker is
    // listed without the platform reporting it.
    shadowAudioManager.setOutputDevices(new ArrayList<>());
    DeviceManagerSupport support = start();

    assertEquals("[2]", types(support.getAudioDevices()));
    assertEquals(2, support.getFallbackDevice());
    // The earpiece cannot be made the fallback when none is present.
    assertFalse(support.setFallbackDevice(1));
  }

  @Test
  public void routeIsReleasedOnlyWhenBothDirectionsArePaused() throws Exception {
    DeviceManagerSupport support = start();
    support.setAudioRoute(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);

    // 1 and 2 are the two directions; the route is dropped only once both are paused and is
    // restored when either resumes.
    support.pause(1);
    assertTrue(audioManager.isSpeakerphoneOn());
    support.pause(2);
    assertFalse(audioManager.isSpeakerphoneOn());
    support.resume(1);
    assertTrue(audioManager.isSpeakerphoneOn());

    support.pause(5);
    // An invalid direction is only logged to the engine; no exception reaches the caller.
    assertTrue(engine.getLog().stream().anyMatch(l -> l.contains("direction argument is invalid")));
  }

  /** A connected Bluetooth headset beside the given built-in devices; its SCO audio is not yet connected. */
  private BluetoothHeadset headset(android.media.AudioDeviceInfo... builtIn) {
    // Lets SCO be used off call, before the support starts.
    shadowAudioManager.setIsBluetoothScoAvailableOffCall(true);
    List<android.media.AudioDeviceInfo> outputs = new ArrayList<>(Arrays.asList(builtIn));
    // The headset's SCO output has id 7; its input, added below, has id 8.
    outputs.add(device(android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO, 7, true, "bt headset"));
    shadowAudioManager.setOutputDevices(outputs);
    shadowAudioManager.setInputDevices(Arrays.asList(
      device(android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO, 8, false, "bt headset")));
    BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
    BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
    // getRemoteDevice checks the address format, so a well-formed address is needed; the proxy
    // reports this device as connected.
    shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
    // The adapter hands this proxy out when a HEADSET profile proxy is asked for.
    shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
    return headset;
  }

  @Test
  public void bluetoothRouteStartsScoUntilTheHeadsetAudioConnects() throws Exception {
    BluetoothHeadset headset = headset(device(android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2, true, "speaker"));
    BluetoothDevice headsetDevice = headset.getConnectedDevices().get(0);
    DeviceManagerSupport support = start();
    assertEquals("[2, 7]", types(support.getAudioDevices()));
    // The headset proxy outlives a stop and start.
    support.stop();
    support.start();

    // Starts at 1 so that a result never written is not mistaken for success (0).
    int[] result = {1};
    // setAudioRoute for SCO blocks while it waits for the headset's audio, so it runs on its own
    // thread while the test brings that audio up.
    Thread engineThread = new Thread(() -> result[0] = support.setAudioRoute(AudioDeviceInfo.TYPE_BLUETOOTH_SCO));
    long started = System.currentTimeMillis();
    engineThread.start();
    // Waiting for the route change to start makes setActiveDevice fire while the support is
    // waiting, not before.
    await(() -> engine.getRouteChangesStarted() == 1);
    // setActiveDevice is not public API, so it is called through reflection on the shadowed proxy.
    ReflectionHelpers.callInstanceMethod(headset, "setActiveDevice", ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, headsetDevice));
    engineThread.join();

    assertEquals(0, result[0]);
    // Under four seconds shows the wait ended on the connection rather than on giving up.
    assertTrue(System.currentTimeMillis() - started < 4000);
    assertTrue(audioManager.isBluetoothScoOn());
    // Index 1 is the headset, after the speaker.
    assertTrue(engine.getAudioDevices()[1].isActive());
  }

  @Test
  public void aHeadsetSlowToConnectKeepsItsRouteOverTheSpeakerFallback() throws Exception {
    headset(device(android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, 1, true, "earpiece"),
      device(android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2, true, "speaker"));
    DeviceManagerSupport support = start();
    assertTrue(support.setFallbackDevice(2));

    support.setAudioRoute(AudioDeviceInfo.TYPE_BLUETOOTH_SCO); // gives up waiting for the SCO audio
    Thread.sleep(1500); // three checks of the route
    // Speakerphone stays off and SCO stays on, although the fallback is the speaker.
    assertFalse(audioManager.isSpeakerphoneOn());
    assertTrue(audioManager.isBluetoothScoOn());
  }

  @Test
  public void audioModeIsSetAndOutsideChangesReachTheEngine() throws Exception {
    DeviceManagerSupport support = start();

    // MODE_IN_COMMUNICATION is accepted and read back; 42 is no AudioManager mode and is refused.
    assertTrue(support.setMode(AudioManager.MODE_IN_COMMUNICATION));
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, support.getMode());
    assertFalse(support.setMode(42));

    // A mode set on the platform directly, not through the support, still reaches the engine.
    audioManager.setMode(AudioManager.MODE_RINGTONE);
    await(() -> engine.getAudioMode() == AudioManager.MODE_RINGTONE);
  }

  @Test
  public void observedStreamVolumeChangesReachTheEngine() throws Exception {
    DeviceManagerSupport support = start();
    // Registers an observer for STREAM_MUSIC so that its volume changes are reported.
    support.incAudioStreamVolumeObserverCount(AudioManager.STREAM_MUSIC);

    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    // The observer listens on the system settings URI, so a change there is notified by hand after
    // the volume is set.
    app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);

    await(() -> engine.getStreamVolume(AudioManager.STREAM_MUSIC) != null);
    // A delta of 0 means the engine must hold exactly the value the support reports for the
    // stream.
    assertEquals(support.getAudioStreamVolume(AudioManager.STREAM_MUSIC), engine.getStreamVolume(AudioManager.STREAM_MUSIC), 0f);
  }

  @Test
  public void logsReachTheEngineUntilDestroyed() throws Exception {
    DeviceManagerSupport support = start();
    assertTrue(engine.getLog().contains("DeviceManagerSupport: Creating DeviceManagerSupport ..."));

    support.stop();
    support.destroy();
    // Cleared so that @After does not stop and destroy this support a second time.
    created.clear();
    int lines = engine.getLog().size();
    // Before destroy an invalid direction logs a line; after destroy it adds none.
    support.pause(5);
    assertEquals(lines, engine.getLog().size());
  }

  @Test
  public void dumpDescribesModeVolumesAndDevices() throws Exception {
    // The checks look only for substrings, so the prefix and indent change no result.
    String dump = start().dump("", "  ");

    // Mode 0 is AudioManager.MODE_NORMAL, printed by name and number.
    assertTrue(dump, dump.contains("Mode: NORMAL(0)"));
    assertTrue(dump, dump.contains("Volume for STREAM_MUSIC: "));
    assertTrue(dump, dump.contains("Speakerphone"));
    assertTrue(dump, dump.contains("Audio Device Manager: "));
  }

  private DeviceManagerSupport start() throws Exception {
    DeviceManagerSupport support = new DeviceManagerSupport(app, engine.getHandle(), false, 0);
    created.add(support);
    support.start();
    return support;
  }

  private void plug(android.media.AudioDeviceInfo device) {
    // true asks the shadow to notify the registered device callbacks; sinks go to the output list
    // and sources to the input list.
    if (device.isSink()) {
      shadowAudioManager.addOutputDevice(device, true);
    } else {
      shadowAudioManager.addInputDevice(device, true);
    }
    // Idling the main looper delivers those callbacks before the test checks the engine.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String types(AudioDeviceInfo[] devices) {
    // Joins the types in list order, giving strings such as "[3, 2, 7]".
    return Arrays.stream(devices).map(d -> String.valueOf(d.type())).collect(Collectors.joining(", ", "[", "]"));
  }

  private static void await(Callable<Boolean> condition) throws Exception {
    // Polls up to 100 times at 50 ms intervals, about five seconds, then checks once more so that
    // a late success still passes.
    for (int i = 0; i < 100 && !condition.call(); i++) {
      Thread.sleep(50);
    }
    assertTrue("condition not met in time", condition.call());
  }

  /** A system audio device as the platform lists it: id, role, name and formats set. */
  public static android.media.AudioDeviceInfo device(int type, int id, boolean sink, String name) {
    // The builder sets only the type; the remaining port fields are filled by reflection.
    android.media.AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    Object port = ReflectionHelpers.getField(device, "mPort");
    // The id lives on the port's handle, not on the port itself.
    ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", id);
    // Sink for outputs, source for inputs; plug uses isSink to choose the list.
    ReflectionHelpers.setField(port, "mRole", sink ? AudioPort.ROLE_SINK : AudioPort.ROLE_SOURCE);
    ReflectionHelpers.setField(port, "mName", name);
    // One channel mask, a 48000 Hz rate and 16-bit PCM give the device one format; the index mask
    // list is left empty.
    ReflectionHelpers.setField(port, "mChannelMasks", new int[] {AudioFormat.CHANNEL_OUT_MONO});
    ReflectionHelpers.setField(port, "mChannelIndexMasks", new int[0]);
    ReflectionHelpers.setField(port, "mSamplingRates", new int[] {48000});
    ReflectionHelpers.setField(port, "mFormats", new int[] {AudioFormat.ENCODING_PCM_16BIT});
    return device;
  }
}
