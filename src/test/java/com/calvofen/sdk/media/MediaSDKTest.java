package com.calvofen.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calvofen.Awaits.await;
import static com.calvofen.Awaits.until;

import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjection;

import com.calvofen.android.media.MediaEngineEnvironment;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.capture.audio.AudioCaptureMode;
import com.calvofen.android.media.capture.audio.noise.StandardNoiseReduction;
import com.calvofen.android.media.engine.NativeMediaEngine;
import com.calvofen.android.media.engine.ShadowMediaEngineNativeWrapper;
import com.calvofen.android.media.stream.StreamListener;
import com.calvofen.android.media.utils.ComfortNoiseLevel;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.PeerConnectionState;
import com.calvofen.sdk.media.camera.CameraCapturerProvider;
import com.calvofen.sdk.media.peer.SdpDescription;
import com.calvofen.sdk.media.peer.SdpMessage;
import com.calvofen.stats.LocalStats;
import com.calvofen.stats.RTCInboundRTPStats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.PeerConnection;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The media engine as the SDK drives it, over the native engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaSDKTest {
  static final String OFFER = "v=0\r\na=setup:actpass\r\na=msid:remote-1 stream-1\r\n";

  final Application app = RuntimeEnvironment.getApplication();
  final List<String> events = new CopyOnWriteArrayList<>();
  final List<MediaStream> streams = new CopyOnWriteArrayList<>();
  MediaEngineEnvironment environment;
  MediaSDK media;
  CameraCapturerProvider cameras;
  NativeMediaEngine engine;

  @Before
  public void bootAndInit() throws Exception {
    environment = new MediaEngineEnvironment(app, false, false);
    assertEquals(true, await(environment.initialize()));
    cameras = new CameraCapturerProvider(app);
    media = new MediaSDK(environment, app, cameras, new Recorder(), false);
    assertEquals(true, await(media.init("conference-1", false, false, false)));
    engine = ShadowMediaEngineNativeWrapper.engineOf(environment.getNativeWrapper());
  }

  @After
  public void release() throws Exception {
    await(media.stop());
  }

  @Test
  public void initStartsTheDeviceManagerAndStopReleasesIt() throws Exception {
    assertTrue(media.isInitialized());
    assertNotNull(engine.getDeviceManager());
    assertTrue(engine.getLog().contains("DeviceManagerSupport: Start observing"));

    assertEquals(true, await(media.stop()));
    assertTrue(media.isReleased());
    assertNull(engine.getDeviceManager());
    assertTrue(engine.getLog().contains("DeviceManagerSupport: Stop observing"));
  }

  @Test
  public void anOfferIsAnsweredAndItsParticipantsStreamsAdded() throws Exception {
    SdpMessage answer = await(media.createAnswerForPeer("me", PeerConnectionState.DEFAULT, 0,
      new SdpDescription("offer", OFFER), Collections.singletonList(new SdpCandidate("0", 0, "candidate:9"))));

    assertEquals("answer", answer.getDescription().type);
    assertTrue(answer.getDescription().sdp.contains("a=setup:active"));
    awaitEvent("candidates me");
    awaitEvent("status me CONNECTED");
    awaitEvent("added remote-1");
    MediaStream stream = streams.get(0);
    assertEquals("stream-1", stream.label());
    assertEquals(1, stream.audioTracks().size());
    assertNotNull(stream.audioTracks().get(0).id());
  }

  @Test
  public void audioStartsTheMicrophoneAndMutesAreKept() throws Exception {
    List<Integer> samples = new CopyOnWriteArrayList<>();
    environment.getLocalInputAudioForwarder().register(buffer -> samples.add(buffer.getData().length));

    assertTrue(media.startAudio());
    until(() -> !samples.isEmpty());
    assertEquals(960, (int) samples.get(0));
    media.mute();
    assertTrue(media.isMuted());
    assertTrue(media.mute("remote-1"));
    assertTrue(media.isMuted("remote-1"));
    assertFalse(media.isMuted("remote-2"));
    assertTrue(media.muteOutput(true));
    assertTrue(media.isOutputMuted());

    assertTrue(media.stopAudio());
    Thread.sleep(50);
    int received = samples.size();
    Thread.sleep(50);
    assertEquals(received, samples.size());
  }

  @Test
  public void captureModeComfortNoiseAndNoiseReductionAreKept() throws Exception {
    assertEquals(AudioCaptureMode.standard(StandardNoiseReduction.HIGH), media.audioCapture.get());
    media.audioCapture.set(AudioCaptureMode.unprocessed());
    assertEquals(AudioCaptureMode.unprocessed(), media.audioCapture.get());
    assertTrue(media.isTransparentMode());

    media.setComfortNoiseLevel(ComfortNoiseLevel.LOW);
    assertEquals(ComfortNoiseLevel.LOW, media.getComfortNoiseLevel());

    media.startAudio();
    assertTrue(media.isDNRRunning());
    media.setDNRMode(false);
    assertFalse(media.isDNREnabled());
    assertFalse(media.isDNRRunning());
  }

  @Test
  public void theCameraStartsSwitchesAndStops() throws Exception {
    joinRemote();
    assertTrue(media.startVideo("1"));
    awaitEvent("updated me");
    assertEquals("1", cameras.getCurrentCapturerName());

    Boolean[] front = {null};
    cameras.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
      public void onCameraSwitchDone(boolean isFrontCamera) { front[0] = isFrontCamera; }
      public void onCameraSwitchError(String error) { }
    });
    until(() -> null != front[0]);
    assertEquals("0", cameras.getCurrentCapturerName());

    events.clear();
    assertTrue(media.stopVideo());
    awaitEvent("updated me");
    assertFalse(media.stopVideo());
  }

  @Test
  public void theScreenIsSharedAsAStreamUntilStopped() throws Exception {
    joinRemote();
    Intent permission = new Intent();
    boolean[] projectionStopped = {false};

    assertTrue(media.startScreenCapturer(new ScreenCapturerAndroid(permission, new MediaProjection.Callback() {
      @Override
      public void onStop() {
        projectionStopped[0] = true;
      }
    }), 1280, 720, 15));
    awaitEvent("screen added me");
    assertTrue(media.stopScreenCapturer());
    awaitEvent("screen removed me");
  }

  @Test
  public void aStreamIsRenderedInTheSinkItIsAttachedTo() throws Exception {
    MediaStream stream = joinRemote();
    List<VideoFrame> frames = new CopyOnWriteArrayList<>();
    VideoSink sink = frames::add;

    assertTrue(media.attachMediaStream(sink, stream));
    until(() -> !frames.isEmpty());
    assertEquals(1, frames.size());
    assertEquals("remote-1/stream-1", engine.attachedTo(sink));

    media.unattachMediaStream(sink, stream);
    assertNull(engine.attachedTo(sink));
    assertFalse(media.attachMediaStream(sink, new MediaStream("remote-1", 0)));
  }

  @Test
  public void talkingLevelsOfHeardParticipantsAndOfTheMicrophone() throws Exception {
    joinRemote();
    engine.setTalkingLevel("remote-1", 0.7f);
    engine.setTalkingLevel("", 0.4f);
    media.startAudio();

    ConcurrentHashMap<String, Float> levels = new ConcurrentHashMap<>();
    assertEquals(true, await(media.fetchTalkingLevels(levels)));
    assertEquals(0.7f, levels.get("remote-1"), 0f);
    assertEquals(0.4, await(media.fetchTalkingLevel()), 0.001);

    media.mute();
    assertEquals(0.0, await(media.fetchTalkingLevel()), 0.001);
  }

  @Test
  public void statsAndAlarmsOfTheEngine() throws Exception {
    joinRemote();
    engine.setAlarm(DvcAlarm.NETWORK_DOWN, DvcSeverity.AMBER);

    LocalStats stats = new LocalStats(media.getMediaStats("remote-1"));
    RTCInboundRTPStats inbound = stats.getStatsForClass(RTCInboundRTPStats.class).get(0);
    assertEquals("inbound-rtp", inbound.getType());
    assertEquals(DvcSeverity.AMBER, media.getAlarmsStatus().get(DvcAlarm.NETWORK_DOWN));
    assertEquals(DvcSeverity.GREEN, media.getAlarmsStatus().get(DvcAlarm.MIC_CLIPPING));
    assertEquals(1, media.getDvcTelemetryMetrics().toJson().getInt("peers"));
  }

  @Test
  public void engineVersions() {
    assertEquals(NativeMediaEngine.VERSION, environment.getNativeWrapper().getSDPVersion());
    assertEquals(NativeMediaEngine.VERSION, environment.getNativeWrapper().getCacVersion());
    assertEquals(NativeMediaEngine.VERSION, environment.getNativeWrapper().getCacDatabaseVersion());
  }

  MediaStream joinRemote() throws Exception {
    await(media.createAnswerForPeer("me", PeerConnectionState.DEFAULT, 0, new SdpDescription("offer", OFFER), Collections.emptyList()));
    awaitEvent("added remote-1");
    return streams.get(0);
  }

  void awaitEvent(String event) throws Exception {
    until(() -> events.contains(event));
  }

  class Recorder implements StreamListener {
    public void onStreamAdded(String userId, MediaStream stream) { streams.add(stream); events.add("added " + userId); }
    public void onScreenStreamAdded(String userId, MediaStream stream) { events.add("screen added " + userId); }
    public void onShutdown() { events.add("shutdown"); }
    public void onStreamUpdated(String userId, MediaStream stream) { events.add("updated " + userId); }
    public void onStreamRemoved(String userId) { events.add("removed " + userId); }
    public void onScreenStreamRemoved(String userId) { events.add("screen removed " + userId); }
    public void onIceCandidateDiscovered(String userId, SdpCandidate[] candidates) { events.add("candidates " + userId); }
    public void onPeerConnectionStatusChanged(String userId, PeerConnection.PeerConnectionState status) { events.add("status " + userId + " " + status); }
    public void onDvcError(String errorMsg, String errorStr) { events.add("dvc " + errorStr); }
    public void onPeerConnectionError(String userId, Throwable error) { events.add("error " + userId + " " + error.getClass().getSimpleName()); }
  }
}
