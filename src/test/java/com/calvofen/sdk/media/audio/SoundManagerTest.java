package com.calvofen.sdk.media.audio;

import static com.calvofen.Awaits.await;
import static com.zalsalin.voice.devicemanagement.DeviceManagerSupportTest.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.sdk.events.sdk.AudioRouteChangeEvent;
import com.calvofen.audio2.devices.description.DeviceType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
  private final List<AudioRouteChangeEvent> routeChanges = new CopyOnWriteArrayList<>();

  @Subscribe
  public void onEvent(AudioRouteChangeEvent event) {
    routeChanges.add(event);
  }

  @Test
  public void devicesAreEnumeratedConnectedAndFollowed() throws Exception {
    AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    shadowOf(audioManager).setOutputDevices(Arrays.asList(
      device(android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, 1, true, "earpiece"),
      device(android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2, true, "speaker")));
    SoundManager soundManager = new SoundManager(RuntimeEnvironment.getApplication());
    EventBus.getDefault().register(this);

    List<MediaDevice> devices = await(soundManager.enumerateDevices());
    assertEquals(DeviceType.INTERNAL_SPEAKER, devices.get(0).deviceType());
    MediaDevice speaker = devices.get(1);
    assertEquals(DeviceType.EXTERNAL_SPEAKER, speaker.deviceType());

    assertTrue(await(soundManager.connect(speaker)));
    assertEquals(1, routeChanges.size());
    assertTrue(audioManager.isSpeakerphoneOn());
    assertEquals(AudioRoute.ROUTE_SPEAKER, soundManager.currentRoute());
    assertTrue(soundManager.isSpeakerOn());

    assertTrue(await(soundManager.disconnect(speaker)));
    assertFalse(audioManager.isSpeakerphoneOn());
    assertFalse(await(soundManager.disconnect(devices.get(0))));
  }
}
