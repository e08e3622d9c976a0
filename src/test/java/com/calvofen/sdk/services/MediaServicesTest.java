/*
 * Each test here starts from a live conference and drives one SDK service. It then checks the
 * effect in up to three places: the frames the backend recorded for a participant, the native
 * engine reached through reflection, and the events collected from the default EventBus. The setup
 * follows a fixed order. The backend starts and the test subscribes before the SDK is initialized.
 * Then the session opens, a conference is created, Bob joins it on the backend side, and only then
 * does Ada join and wait for Bob's camera stream. Several tests finish by leaving the conference,
 * to show that the service then rejects the same call.
 */
package com.calvofen.sdk.services;

import static com.calvofen.Awaits.await;
import static com.calvofen.Awaits.rejection;
import static com.calvofen.Awaits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.calvofen.sdk.media.sensors.ConferenceLock;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calvofen.sdk.events.sdk.StopScreenShareAnswerEvent;
import com.calvofen.sdk.exceptions.ScreenCapturerServiceStartException;
import com.calvofen.sdk.services.screenshare.ScreenCapturerService;
import com.renbeto.MainActivity;
import org.robolectric.Robolectric;
import com.calvofen.sdk.utils.AudioType;
import com.calvofen.sdk.utils.SoundPool;
import com.calvofen.sdk.events.sdk.MessageReceived;
import com.calvofen.sdk.models.v2.ChatMessage;
import com.calvofen.sdk.services.chat.ChatMessageEvent;
import com.calvofen.sdk.services.presentation.PresentationState;
import com.calvofen.sdk.services.presentation.video.VideoPresentation;
import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.FilePresentationStarted;
import com.calvofen.sdk.services.localstats.LocalStatsParticipantInfo;
import com.calvofen.sdk.services.localstats.LocalStatsUserTypes;
import com.calvofen.sdk.services.localstats.events.LocalStatsEvent;
import com.calvofen.sdk.services.localstats.events.LocalStatsUserChangeEvent;
import com.calvofen.sdk.services.telemetry.TelemetryState;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.sdk.events.sdk.QualityIndicators;
import com.calvofen.BackendHost;
import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.MediaEngineNativeWrapper;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.capture.audio.AudioCaptureMode;
import com.calvofen.android.media.engine.NativeMediaEngine;
import com.calvofen.android.media.engine.ShadowMediaEngineNativeWrapper;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.utils.ComfortNoiseLevel;
import com.calvofen.backend.ConferencingBackend;
import com.calvofen.sdk.events.CameraSwitchErrorEvent;
import com.calvofen.sdk.events.CameraSwitchSuccessEvent;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.v2.VideoStateEvent;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.services.audio.LocalAudio;
import com.calvofen.sdk.services.media.MediaState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.VideoSink;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The services of a live conference with Bob, over the backend and engine stand-ins. The local
 * stats package is instrumented, so that its clock is the looper's and the sampling times count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calvofen.sdk.services.localstats")
public class MediaServicesTest {
  /**
   * Started fresh for every test in setUp and stopped in tearDown; its user records hold the
   * frames each participant was sent and the uploaded telemetry, keyed by kind.
   */
  private ConferencingBackend backend;
  private ConferenceService conference;
  /**
   * Assigned only after Bob is listed and has a camera stream, so every test may read his streams
   * without waiting again.
   */
  private Participant bob;
  /**
   * Filled by onEvent with everything posted on the default bus; a copy-on-write list lets posting
   * threads append while the test streams over it inside until conditions.
   */
  private final List<Object> events = new CopyOnWriteArrayList<>();

  @Before
  public void joinWithBob() throws Exception {
    backend = BackendHost.start();
    // Registering before initialize means events posted while the session opens and the conference
    // is joined are captured too.
    EventBus.getDefault().register(this);
    // The system properties override the credentials when set; otherwise the literal defaults are
    // used.
    CalvofenSDK.initialize(System.getProperty("backend.key", "renbeto-key"), System.getProperty("backend.secret", "renbeto-secret"));
    assertTrue(await(CalvofenSDK.session().open(new ParticipantInfo("Ada", "ada-1", null))));
    conference = CalvofenSDK.conference();
    Conference created = await(conference.create("standup", null, null));
    // Bob joins on the backend before Ada joins, so he is already present when Ada's join
    // completes.
    String bobId = backend.join(created.getId(), "Bob", "bob-1");
    await(conference.join(created));
    // Both the participant and his first camera stream are awaited; waiting only for the
    // participant would let tests see Bob without a camera stream.
    until(() -> null != conference.findParticipantById(bobId)
      && null != conference.findParticipantById(bobId).streamsHandler().getFirst(MediaStreamType.Camera));
    bob = conference.findParticipantById(bobId);
  }

  @After
  public void tearDown() throws Exception {
    backend.stop();
  }

  /**
   * Subscribing to Object receives every posted event, because EventBus by default delivers an
   * event to subscribers of any of its supertypes.
   */
  @Subscribe
  public void onEvent(Object event) {
    events.add(event);
  }

  /**
   * Counts the frames the backend sent to the participant that contain "OfferCreated". Tests
   * compare a count taken before an action with one taken after, so offers sent during setup
   * cancel out.
   */
  private long offersTo(Participant participant) {
    return backend.user(participant.getId()).frames.stream().filter(frame -> frame.contains("OfferCreated")).count();
  }

  /**
   * Reads the private "nativeWrapper" field of the media object and returns the engine that the
   * Robolectric shadow keeps for it. Tests use it to inspect which stream a sink is bound to and
   * to set alarms.
   */
  private NativeMediaEngine engine() {
    MediaEngineNativeWrapper wrapper = ReflectionHelpers.getField(CalvofenSDK.mediaDevice().getMedia(), "nativeWrapper");
    return ShadowMediaEngineNativeWrapper.engineOf(wrapper);
  }

  @Test
  public void localAndRemoteAudioStopAndStartWhileLiveOnly() throws Exception {
    LocalAudio local = CalvofenSDK.audio().getLocal();
    // Baseline offer count. A local stop and a local start each send Bob one new offer, so a count
    // of 3 here must be 5 afterwards.
    long offers = offersTo(bob);
    assertTrue(await(local.stop()));
    assertEquals(MediaState.STOPPED, conference.getCurrentConference().getAudioState());
    assertTrue(await(local.start()));
    assertEquals(MediaState.STARTED, conference.getCurrentConference().getAudioState());
    assertEquals(offers + 2, offersTo(bob));

    // Stopping and starting Bob's remote audio toggles only whether his stream is being received,
    // as the listener reports.
    assertTrue(await(CalvofenSDK.audio().getRemote().stop(bob)));
    assertFalse(conference.mediaStreamListener.isReceiving(bob));
    assertTrue(await(CalvofenSDK.audio().getRemote().start(bob)));
    assertTrue(conference.mediaStreamListener.isReceiving(bob));

    // Once out of the conference, starting local audio rejects with NotInConferenceException
    // rather than resolving false.
    await(conference.leave());
    assertTrue(rejection(local.start()) instanceof NotInConferenceException);
  }

  @Test
  public void inCallSoundsPlayFromTheAppsAssetsOnlyWhileEnabled() {
    AudioService audio = CalvofenSDK.audio();
    // Takes the pool stored under key 0 in the sound manager's private "_sound_pools" map, and
    // that pool's "streams" map of sounds currently playing, keyed by type.
    SoundPool sounds = ReflectionHelpers.<java.util.Map<Integer, SoundPool>>getField(audio.getLocal().getSoundManager(), "_sound_pools").get(0);
    java.util.Map<AudioType, Integer> playing = ReflectionHelpers.getField(sounds, "streams");

    // Before enable() the request to play is ignored, so nothing enters the map of playing
    // streams.
    audio.playSoundType(AudioType.RING);
    assertTrue(playing.isEmpty());
    audio.enable().playSoundType(AudioType.RING, 1);
    assertTrue(playing.containsKey(AudioType.RING));
    audio.stopSoundType(AudioType.RING, 250);
    assertTrue(playing.isEmpty());
    // Setting a new HANGUP asset succeeds and the manager still holds a single pool; a file name
    // with no matching asset returns false.
    assertTrue(audio.setSound(AudioType.HANGUP, "leave.mp3", 250));
    assertEquals(1, ReflectionHelpers.<java.util.Map<?, ?>>getField(audio.getLocal().getSoundManager(), "_sound_pools").size());
    assertFalse(audio.setSound(AudioType.HANGUP, "missing.mp3"));
  }

  @Test
  public void captureModeComfortNoiseAndNoiseReductionReachTheEngine() throws Exception {
    // Each setting is read back from where it lands: the capture mode from the media object's
    // audioCapture, and the comfort-noise level from the local audio itself.
    LocalAudio local = CalvofenSDK.audio().getLocal();
    local.setCaptureMode(AudioCaptureMode.unprocessed());
    assertEquals(AudioCaptureMode.unprocessed(), CalvofenSDK.mediaDevice().getMedia().audioCapture.get());
    local.setComfortNoiseLevel(ComfortNoiseLevel.OFF);
    assertEquals(ComfortNoiseLevel.OFF, local.getComfortNoiseLevel());
    assertTrue(CalvofenSDK.mediaDevice().setNoiseReduction(true));
  }

  @Test
  public void theCameraStartsSwitchesAndStopsWithTheConferencesVideo() throws Exception {
    assertTrue(await(CalvofenSDK.video().getLocal().start()));
    // Polled rather than checked once, since the STARTED video state event may be posted after the
    // start promise resolves.
    until(() -> events.stream().anyMatch(e -> e instanceof VideoStateEvent && MediaState.STARTED == ((VideoStateEvent) e).mediaState));
    // The facing is read before switching, so the expected value afterwards is its negation: if it
    // was front (true), both the success event and the camera context must report false.
    boolean front = CalvofenSDK.mediaDevice().getCameraContext().isDefaultFrontFacing();

    assertTrue(await(CalvofenSDK.mediaDevice().switchCamera()));
    assertEquals(!front, ((CameraSwitchSuccessEvent) events.stream().filter(CameraSwitchSuccessEvent.class::isInstance).findFirst().get()).isFront);
    assertEquals(!front, CalvofenSDK.mediaDevice().getCameraContext().isDefaultFrontFacing());

    // With local video stopped, a second stop rejects with IllegalStateException. A camera switch
    // then resolves false and posts a CameraSwitchErrorEvent.
    assertTrue(await(CalvofenSDK.video().getLocal().stop()));
    assertEquals(MediaState.STOPPED, conference.getCurrentConference().getVideoState());
    assertTrue(rejection(CalvofenSDK.video().getLocal().stop()) instanceof IllegalStateException);
    assertFalse(await(CalvofenSDK.mediaDevice().switchCamera()));
    assertTrue(events.stream().anyMatch(CameraSwitchErrorEvent.class::isInstance));

    // Remote video for Bob is stopped and restarted independently of the local camera, which is
    // already stopped here.
    assertTrue(await(CalvofenSDK.video().getRemote().stop(bob)));
    assertTrue(await(CalvofenSDK.video().getRemote().start(bob)));
  }

  @Test
  public void aParticipantsStreamIsRenderedInTheSinkItIsAttachedTo() {
    // The sink drops every frame; only its identity matters, as the key under which the engine
    // records the attachment.
    VideoSink sink = frame -> { };
    MediaStream stream = bob.streamsHandler().getFirst(MediaStreamType.Camera);
    assertTrue(CalvofenSDK.mediaDevice().attachMediaStream(stream, sink));
    // The engine names the attached stream by an id prefixed with the owner's id and a slash, so
    // the prefix proves the stream is Bob's.
    assertTrue(engine().attachedTo(sink).startsWith(bob.getId() + "/"));
    assertTrue(CalvofenSDK.mediaDevice().unAttachMediaStream(sink));
    assertNull(engine().attachedTo(sink));
  }

  @Test
  public void theEnginesVersionsAreTold() throws Exception {
    MediaDeviceService media = CalvofenSDK.mediaDevice();
    // All three version getters must return the engine's single VERSION constant, compared as a
    // list of three copies.
    assertEquals(Collections.nCopies(3, NativeMediaEngine.VERSION),
      List.of(media.getSDPVersion(), media.getCacVersion(), media.getCacDatabaseVersion()));
  }

  @Test
  public void theMicrophonesSamplesReachTheRegisteredCallback() throws Exception {
    List<Integer> samples = new CopyOnWriteArrayList<>();
    // Only the sample rate of each delivered sample is kept; the test passes as soon as one sample
    // has arrived, whatever its value.
    CalvofenSDK.audio().getLocal().registerLocalInputAudioCallback(sample -> samples.add(sample.getSampleRate()));
    until(() -> !samples.isEmpty());
  }

  @Test
  public void theLocksAreTakenWhileLiveFollowTheVideoAndAreReleasedOnLeave() throws Exception {
    // Reads the sensors' private lock list and, from its first three entries, one wake lock each
    // through its private field.
    List<ConferenceLock> locks = ReflectionHelpers.getField(CalvofenSDK.sensors(), "locks");
    PowerManager.WakeLock power = ReflectionHelpers.getField(locks.get(0), "mPartialWakeLock");
    PowerManager.WakeLock proximity = ReflectionHelpers.getField(locks.get(1), "mScreenOff");
    PowerManager.WakeLock screen = ReflectionHelpers.getField(locks.get(2), "mProximityWakeLock");
    // The two locks named power and proximity are held from the moment the conference is live; the
    // one named screen is taken only after local video starts.
    until(() -> power.isHeld() && proximity.isHeld());
    assertFalse(screen.isHeld());

    assertTrue(await(CalvofenSDK.video().getLocal().start()));
    until(screen::isHeld);

    await(conference.leave());
    // Leaving releases all three locks.
    until(() -> !power.isHeld() && !proximity.isHeld() && !screen.isHeld());
    // The app's manifest must request both the WAKE_LOCK and the CAMERA permission.
    Context app = RuntimeEnvironment.getApplication();
    assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
      .requestedPermissions).containsAll(List.of(Manifest.permission.WAKE_LOCK, Manifest.permission.CAMERA)));
  }

  @Test
  public void theScreenIsSharedUnderItsForegroundServiceUntilStopped() throws Exception {
    // The activity is driven to resumed because the final step shows that, once it is paused,
    // starting a share fails.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
    MainActivity activity = controller.get();
    List<Object> started = new CopyOnWriteArrayList<>();
    // Both the success value and the error go into the same list, so the assertion below either
    // sees exactly true or prints the error.
    CalvofenSDK.screenShare().startScreenShare(new Intent()).then(value -> {
      started.add(value);
    }).error(started::add);

    // Robolectric only records a requested service start. The test therefore takes the recorded
    // intent, builds the service from it and runs its start command (flags 0, start id 1) itself.
    until(() -> null != shadowOf(activity).peekNextStartedService());
    ScreenCapturerService service = Robolectric.buildService(ScreenCapturerService.class,
      shadowOf(activity).getNextStartedService()).create().startCommand(0, 1).get();
    until(() -> !started.isEmpty());
    assertEquals(List.of(true), started);
    // The service must have posted a foreground notification for the share to count as started.
    assertNotNull(shadowOf(service).getLastForegroundNotification());
    assertTrue(conference.getCurrentConference().isScreenShareOn());

    // Stopping resolves true, clears the conference's share flag, posts one successful answer
    // event and records the service as stopped.
    assertTrue(await(CalvofenSDK.screenShare().stopScreenShare()));
    assertFalse(conference.getCurrentConference().isScreenShareOn());
    assertTrue(events.stream().anyMatch(e -> e instanceof StopScreenShareAnswerEvent && ((StopScreenShareAnswerEvent) e).success));
    Thread.sleep(500); // a second stop would have been answered by now
    assertEquals(1, events.stream().filter(StopScreenShareAnswerEvent.class::isInstance).count());
    assertNotNull(shadowOf(activity).getNextStoppedService());

    controller.pause();
    // After the pause, execute() fires the start without handlers, so the failure is observed only
    // as the ScreenCapturerServiceStartException posted on the bus.
    CalvofenSDK.screenShare().startScreenShare(new Intent()).execute();
    awaitEvent(ScreenCapturerServiceStartException.class);
  }

  /**
   * Polls until an event of the given type is recorded, then returns the first such event. If one
   * was already posted during setup, that earlier one is returned.
   */
  private <T> T awaitEvent(Class<T> type) throws Exception {
    until(() -> events.stream().anyMatch(type::isInstance));
    return type.cast(events.stream().filter(type::isInstance).findFirst().get());
  }

  /**
   * True when any frame sent to Bob contains both the message-received type and the text. The
   * match is on substrings, so "ping" matches any frame that contains it.
   */
  private boolean bobReceived(String text) {
    return backend.user(bob.getId()).frames.stream().anyMatch(frame -> frame.contains("ConferenceMessageReceived") && frame.contains(text));
  }

  @Test
  public void chatMessagesGoOutAndComeInAsEvents() throws Exception {
    // An outgoing chat message resolves true and reaches Bob's socket as a received conference
    // message.
    assertTrue(await(CalvofenSDK.chat().sendMessage(conference.getConference(), new ChatMessage("hello"))));
    assertTrue(bobReceived("hello"));

    // An incoming Chat_Message whose ownerId is Bob's id is posted as a ChatMessageEvent, carrying
    // its content and the participant equal to Bob.
    backend.broadcast(conference.getConferenceId(), bob.getId(),
      "{\"type\":\"Chat_Message\",\"ownerId\":\"" + bob.getId() + "\",\"content\":\"hi\"}");
    ChatMessageEvent chat = awaitEvent(ChatMessageEvent.class);
    assertEquals("hi", chat.message.content);
    assertEquals(bob, chat.participant);
  }

  @Test
  public void broadcastsGoOutAndComeIn() throws Exception {
    // A command is sent as text, and a plain "pong" broadcast from Bob is posted as
    // MessageReceived with the text unchanged.
    assertTrue(await(CalvofenSDK.command().send(conference.getConferenceId(), "ping")));
    assertTrue(bobReceived("ping"));
    backend.broadcast(conference.getConferenceId(), bob.getId(), "pong");
    assertEquals("pong", awaitEvent(MessageReceived.class).message);
  }

  @Test
  public void recordingStartsAndStopsWhileLiveOnly() throws Exception {
    // Recording state is polled after each promise, since isRecording may change only after the
    // promise resolves; after leaving, start rejects with NotInConferenceException.
    assertTrue(await(CalvofenSDK.recording().start()));
    until(CalvofenSDK.recording()::isRecording);
    assertTrue(await(CalvofenSDK.recording().stop()));
    until(() -> !CalvofenSDK.recording().isRecording());
    await(conference.leave());
    assertTrue(rejection(CalvofenSDK.recording().start()) instanceof NotInConferenceException);
  }

  @Test
  public void aVideoPresentationIsStartedPlayedPausedSoughtAndStoppedForEveryone() throws Exception {
    VideoPresentationService presentation = CalvofenSDK.videoPresentation();
    // Every call resolves to the presentation in its new state, and starting it also sends Bob a
    // VideoPresentationStarted frame.
    VideoPresentation started = await(presentation.start("https://example.org/clip.mp4"));
    assertEquals(PresentationState.STARTED, started.state);
    assertTrue(backend.user(bob.getId()).frames.stream().anyMatch(frame -> frame.contains("VideoPresentationStarted")));

    assertEquals(PresentationState.PLAY, await(presentation.play()).state);
    assertEquals(PresentationState.PAUSED, await(presentation.pause(1200)).state);
    assertEquals(PresentationState.SEEK, await(presentation.seek(3400)).state);
    // The seek timestamp replaces the one given to pause, so 3400 is kept, not 1200; the url stays
    // as given to start.
    assertEquals(3400, presentation.getCurrentPresentation().lastSeekTimestamp);
    assertEquals("https://example.org/clip.mp4", presentation.getCurrentPresentation().url);

    // Stopping resolves with state STOP and clears the current presentation to null.
    assertEquals(PresentationState.STOP, await(presentation.stop()).state);
    assertNull(presentation.getCurrentPresentation());
  }

  @Test
  public void filePresentationEventsReachTheAppThroughTheirService() throws Exception {
    String ada = CalvofenSDK.session().getParticipantId();
    // Both messages are sent straight to Ada's socket, the first naming the current conference.
    // Each surfaces on the bus as its own event type.
    backend.send(ada, "{\"type\":\"FilePresentationStarted\",\"conferenceId\":\"" + conference.getConferenceId() + "\"}");
    backend.send(ada, "{\"type\":\"FileConvertedEvent\"}");
    awaitEvent(FilePresentationStarted.class);
    awaitEvent(FileConverted.class);
  }

  @Test
  public void telemetryIsConfiguredSampledAndUploadedWhileLive() throws Exception {
    TelemetryService telemetry = CalvofenSDK.telemetry();
    // Telemetry starts once the conference is live and uploads both "webrtc" and "device" data,
    // the device data exactly once so far.
    until(() -> TelemetryState.STARTED == telemetry.getState());
    until(() -> backend.telemetry.containsKey("webrtc") && backend.telemetry.containsKey("device"));
    assertEquals(1, backend.telemetry.get("device").size());
    assertTrue(backend.telemetry.get("webrtc").get(0).contains("\"peers\":")); // the voice conference's metrics
    // Leaving stops telemetry and uploads "dvc-logs" and "dvc"; the first log upload must mention
    // "startAudio" and the first dvc upload must be non-empty.
    await(conference.leave());
    until(() -> TelemetryState.STOPPED == telemetry.getState());
    until(() -> backend.telemetry.containsKey("dvc-logs") && backend.telemetry.containsKey("dvc"));
    assertTrue(backend.telemetry.get("dvc-logs").get(0).contains("startAudio"));
    assertFalse(backend.telemetry.get("dvc").get(0).isEmpty());
  }

  @Test
  public void localStatsAreFetchedOnDemandAndPeriodicallyWhileLiveAndTheQualityFollowsTheAlarms() throws Exception {
    LocalStatsService localStats = CalvofenSDK.localStats();
    // On-demand stats for Bob carry his id.
    assertEquals(bob.getId(), localStats.getLocalStats(bob.getId()).getUserId());
    // Auto-fetch starts once: a second start returns false while it runs, and the first periodic
    // event has one entry per conference participant.
    assertTrue(localStats.startAutoFetch());
    assertFalse(localStats.startAutoFetch());
    assertEquals(conference.getParticipants().size(), awaitEvent(LocalStatsEvent.class).stats.size());

    // With a green network-up alarm and a red network-down alarm on the engine, a ConferenceStats
    // message yields quality indicators whose MOS is exactly 1, as the zero tolerance demands.
    engine().setAlarm(DvcAlarm.NETWORK_UP, DvcSeverity.GREEN);
    engine().setAlarm(DvcAlarm.NETWORK_DOWN, DvcSeverity.RED);
    backend.send(CalvofenSDK.session().getParticipantId(),
      "{\"type\":\"ConferenceStats\",\"conference_id\":\"" + conference.getConferenceId() + "\"}");
    assertEquals(1f, awaitEvent(QualityIndicators.class).mos, 0f);

    // Stopping mirrors starting: true the first time, false once stopped.
    assertTrue(localStats.stopAutoFetch());
    assertFalse(localStats.stopAutoFetch());
  }

  @Test
  public void aParticipantIsConnectedWhileItsPacketsGrowAndDisconnectedOnceTheyStop() throws Exception {
    assertTrue(CalvofenSDK.localStats().startAutoFetch());
    // The info object is kept, and its current type is read again after each clock advance.
    LocalStatsParticipantInfo info = CalvofenSDK.localStats().getParticipantInfo(conference.getConferenceId(), bob.getId());
    // Advancing the main looper by 11 seconds drives the periodic fetches; while Bob's packets
    // keep growing, he stays DEFAULT.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    assertEquals(LocalStatsUserTypes.DEFAULT, info.getCurrentType());

    // Once Bob has left on the backend and his camera stream is gone, 21 more seconds must bring
    // him to DISCONNECTED. A change event must also show that he left the FLUCTUATING type on the
    // way.
    backend.leave(conference.getConferenceId(), bob.getId());
    until(() -> null == bob.streamsHandler().getFirst(MediaStreamType.Camera));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
    until(() -> LocalStatsUserTypes.DISCONNECTED == info.getCurrentType());
    assertTrue(events.stream().anyMatch(e -> e instanceof LocalStatsUserChangeEvent
      && LocalStatsUserTypes.FLUCTUATING == ((LocalStatsUserChangeEvent) e).oldType));
  }
}
