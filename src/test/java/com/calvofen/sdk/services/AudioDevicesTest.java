package com.calvofen.sdk.services;

import static com.calvofen.Awaits.await;
import static com.calvofen.Awaits.until;
import static com.zalsalin.voice.devicemanagement.DeviceManagerSupportTest.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.calvofen.BackendHost;
import com.calvofen.CalvofenSDK;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.backend.ConferencingBackend;
import com.calvofen.sdk.events.sdk.AudioRouteChangeEvent;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.services.audio.LocalAudio;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The local audio devices as the SDK's audio service gives them, on a phone with an earpiece and a speaker. */
@RunWith(RobolectricTestRunner.class)
public class AudioDevicesTest {
  private ConferencingBackend backend;
  private final AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
  /** Whether the speaker was on when each route change was told. */
  private final List<Boolean> speakerOnAtRouteChange = new CopyOnWriteArrayList<>();

  @Before
  public void setUp() throws Exception {
    shadowOf(audioManager).setOutputDevices(Arrays.asList(
      device(android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, 1, true, "earpiece"),
      device(android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2, true, "speaker")));
    backend = BackendHost.start();
    EventBus.getDefault().register(this);
  }

  @Subscribe
  public void onEvent(AudioRouteChangeEvent event) {
    speakerOnAtRouteChange.add(audioManager.isSpeakerphoneOn());
  }

  @After
  public void tearDown() throws Exception {
    backend.stop();
  }

  @Test
  public void devicesAreListedConnectedAndTheFocusGivenUpAndTakenBack() throws Exception {
    LocalAudio local = CalvofenSDK.audio().getLocal();
    MediaDevice speaker = Map.find(await(local.enumerateDevices()), it -> DeviceType.EXTERNAL_SPEAKER == it.deviceType());
    MediaDevice earpiece = Map.find(await(local.enumerateDevices()), it -> DeviceType.INTERNAL_SPEAKER == it.deviceType());
    assertFalse(local.isIncompatible(speaker));
    assertTrue(await(local.connect(speaker)));
    assertEquals(speaker.id(), await(local.currentMediaDevice()).id());
    assertEquals(Arrays.asList(true), speakerOnAtRouteChange);
    assertFalse(await(local.disconnect(earpiece)));

    CalvofenSDK.audio().abandonAudioFocusRequest();
    until(() -> !audioManager.isSpeakerphoneOn());
    CalvofenSDK.audio().requestAudioFocus();
    until(audioManager::isSpeakerphoneOn);
    assertTrue(await(local.disconnect(speaker)));
  }

  @Test
  public void inACallTheUsersChoiceStaysUntilAPluggedHeadsetTakesTheAudio() throws Exception {
    CalvofenSDK.initialize(System.getProperty("backend.key", "renbeto-key"), System.getProperty("backend.secret", "renbeto-secret"));
    assertTrue(await(CalvofenSDK.session().open(new ParticipantInfo("Ada", "ada-1", null))));
    ConferenceService conference = CalvofenSDK.conference();
    await(conference.join(await(conference.create("standup", null, null))));
    LocalAudio local = CalvofenSDK.audio().getLocal();

    List<MediaDevice> devices = await(local.enumerateDevices());
    assertTrue(await(local.connect(Map.find(devices, it -> DeviceType.EXTERNAL_SPEAKER == it.deviceType()))));
    MediaDevice earpiece = Map.find(devices, it -> DeviceType.INTERNAL_SPEAKER == it.deviceType());
    assertTrue(await(local.connect(earpiece)));
    assertEquals(earpiece.id(), await(local.currentMediaDevice()).id());

    shadowOf(audioManager).addOutputDevice(device(android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET, 3, true, "headset"), true);
    until(() -> DeviceType.WIRED_HEADSET == Opt.of(await(local.currentMediaDevice())).then(MediaDevice::deviceType).orNull());
  }
}
