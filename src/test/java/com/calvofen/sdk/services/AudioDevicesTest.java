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
import com.calvofen.sdk.services.audio.LocalAudio;
import com.calvofen.sdk.utils.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The local audio devices as the SDK's audio service gives them, on a phone with an earpiece and a speaker. */
@RunWith(RobolectricTestRunner.class)
public class AudioDevicesTest {
  private ConferencingBackend backend;

  @Before
  public void setUp() throws Exception {
    AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    shadowOf(audioManager).setOutputDevices(Arrays.asList(
      device(android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, 1, true, "earpiece"),
      device(android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2, true, "speaker")));
    backend = BackendHost.start();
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
    assertTrue(local.registerUpdateDevices(devices -> { }));

    local.setDefaultSpeakerMode(false);
    assertFalse(local.isDefaultSpeakerMode());
    assertTrue(await(local.connect(speaker)));
    assertEquals(speaker.id(), await(local.currentMediaDevice()).id());
    assertFalse(await(local.disconnect(earpiece)));

    AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    CalvofenSDK.audio().abandonAudioFocusRequest();
    until(() -> !audioManager.isSpeakerphoneOn());
    CalvofenSDK.audio().requestAudioFocus();
    until(audioManager::isSpeakerphoneOn);
    assertTrue(await(local.disconnect(speaker)));
  }
}
