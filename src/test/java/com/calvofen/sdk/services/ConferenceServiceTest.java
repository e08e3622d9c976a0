package com.calvofen.sdk.services;

import static com.calvofen.Awaits.await;
import static com.calvofen.Awaits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvofen.sdk.events.sdk.ConferenceTimeoutNoParticipantsJoinedEvent;
import com.calvofen.sdk.events.v3.VideoForwardedChangedEvent;
import com.calvofen.sdk.json.ConferencePermission;
import com.calvofen.sdk.json.ParticipantInvited;
import com.calvofen.sdk.models.DemoOptions;
import com.calvofen.sdk.models.ParticipantPermissions;
import com.calvofen.sdk.models.VideoForwardingStrategy;
import com.calvofen.sdk.services.builders.VideoForwardingOptions;
import com.calvofen.sdk.push.center.subscription.event.ParticipantNotificationEvent;
import com.calvofen.sdk.json.InvitationReceivedEvent;
import java.time.Duration;
import java.util.Set;
import com.calvofen.android.media.MediaEngineNativeWrapper;
import com.calvofen.sdk.events.v3.ActiveSpeakerChangeEvent;
import com.calvofen.android.media.engine.ShadowMediaEngineNativeWrapper;
import com.calvofen.sdk.utils.Map;
import org.robolectric.util.ReflectionHelpers;
import com.calvofen.sdk.events.v3.UnrecoverableHardwareVideoEncoderEvent;
import com.calvofen.sdk.services.media.MediaState;
import com.calvofen.sdk.services.telemetry.rest.TelemetryConfiguration;
import com.calvofen.sdk.logger.CalvofenLoggers;
import com.calvofen.sdk.logger.Logger;
import org.webrtc.MediaCodecVideoHelperFactory;
import static com.calvofen.Awaits.rejection;
import com.calvofen.android.media.spatialisation.SpatialPosition;
import com.calvofen.android.media.spatialisation.SpatialScale;
import com.calvofen.sdk.json.internal.ParamsHolder;
import com.calvofen.sdk.services.conference.spatialisation.SpatialAudioStyle;
import static org.junit.Assert.assertNull;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.media.peer.PendingPeerOperation;
import com.calvofen.sdk.media.peer.SdpMessage;
import com.calvofen.sdk.media.peer.Type;
import com.calvofen.sdk.push.center.subscription.event.ConferenceCreatedNotificationEvent;
import com.calvofen.sdk.push.center.subscription.event.ConferenceEndedNotificationEvent;
import com.calvofen.sdk.push.center.subscription.register.BaseSubscription;
import com.calvofen.sdk.push.center.subscription.register.SubscribeActiveParticipants;
import com.calvofen.sdk.push.center.subscription.register.SubscribeConferenceCreated;
import com.calvofen.sdk.push.center.subscription.register.SubscribeConferenceEnded;
import com.calvofen.sdk.push.center.subscription.register.SubscribeParticipantJoined;
import com.calvofen.sdk.push.center.subscription.register.SubscribeParticipantLeft;
import com.calvofen.sdk.push.center.SubscriptionCenter;
import com.calvofen.sdk.push.center.subscription.register.SubscribeInvitation;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.BackendHost;
import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.backend.ConferencingBackend;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConferenceServiceTest {
  private ConferencingBackend backend;
  private final List<ConferenceStatus> statuses = new CopyOnWriteArrayList<>();
  private final List<Object> events = new CopyOnWriteArrayList<>();

  @Before
  public void setUp() throws Exception {
    backend = BackendHost.start();
    EventBus.getDefault().register(this);
    CalvofenSDK.initialize(System.getProperty("backend.key", "renbeto-key"), System.getProperty("backend.secret", "renbeto-secret"));
    assertTrue(await(CalvofenSDK.session().open(new ParticipantInfo("Ada", "ada-1", null))));
  }

  @After
  public void tearDown() throws Exception {
    backend.stop();
  }

  @Subscribe
  public void onEvent(Object event) {
    if (event instanceof ConferenceStatusUpdatedEvent) statuses.add(((ConferenceStatusUpdatedEvent) event).state);
    events.add(event);
  }

  private <T> T awaitEvent(Class<T> type) throws Exception {
    until(() -> events.stream().anyMatch(type::isInstance));
    return type.cast(events.stream().filter(type::isInstance).findFirst().get());
  }

  private static boolean hasStream(ConferenceService conference, String participantId) {
    Participant participant = conference.findParticipantById(participantId);
    return null != participant && null != participant.streamsHandler().getFirst(MediaStreamType.Camera);
  }

  @Test
  public void aPeersPendingAnswerIsOneWhateverItsIdsCopyAndTakesAnEmptyAnswer() {
    PendingPeerOperation waiting = new PendingPeerOperation(Type.ANSWER, new String("bob"));
    assertEquals(waiting, new PendingPeerOperation(Type.ANSWER, new String("bob")));
    List<SdpMessage> told = new CopyOnWriteArrayList<>();
    waiting.setListener(told::add);
    assertTrue(waiting.tryUnlock(Type.ANSWER, "bob", null));
    assertNull(told.get(0).getDescription());
  }

  @Test
  public void aConferenceIsCreatedJoinedWithTheOthersStreamsAndLeft() throws Exception {
    ConferenceService conference = CalvofenSDK.conference();
    Conference created = await(conference.create("standup", null, null));
    String bob = backend.join(created.getId(), "Bob", "bob-1");

    await(conference.join(created));
    assertTrue(conference.isInConference());
    until(() -> hasStream(conference, bob));
    String cy = backend.join(created.getId(), "Cy", "cy-1");
    until(() -> hasStream(conference, cy));

    assertTrue(await(conference.leave()));
    assertFalse(conference.isInConference());
    assertEquals(List.of(ConferenceStatus.CREATING, ConferenceStatus.CREATED, ConferenceStatus.JOINING,
      ConferenceStatus.JOINED, ConferenceStatus.LEAVING, ConferenceStatus.LEFT), statuses);
  }

  @Test
  public void theDemoIsJoinedWithItsParticipantsAndOnlyARecordedConferenceIsReplayed() throws Exception {
    ConferenceService conference = CalvofenSDK.conference();
    Conference demo = await(conference.demo(new DemoOptions.Builder().setSpatialAudio(true).build()));
    assertTrue(conference.getCurrentConference().isSpatialAudio());
    assertEquals(2, demo.getParticipants().stream()
      .filter(p -> !p.isLocal() && ConferenceParticipantStatus.ON_AIR == p.getStatus()).count());
    rejection(conference.replay(demo, 0));

    assertTrue(await(CalvofenSDK.recording().start()));
    assertTrue(await(conference.leave()));
    Conference replayed = await(conference.replay(demo, 1000));
    assertTrue(conference.isInConference());
    assertFalse(demo.getId().equals(replayed.getId()));
  }

  @Test
  public void theTelemetryAnswerAndTheDemosMediaStartArrivingTogetherBuildOneMediaEngineEnvironment() throws Exception {
    // the session's telemetry answer has built the SDK's environment; a new service has none yet
    until(() -> !CalvofenSDK.mediaDevice().getCacVersion().isEmpty());
    MediaDeviceService mediaDevice = new MediaDeviceService(CalvofenSDK.mediaDevice().getSdkEnvironmentHolder());
    CountDownLatch toBuild = new CountDownLatch(2);
    CalvofenLoggers.register(new Logger() {
      public void d(String tag, String msg) {
        if (!msg.startsWith("onCheckForInitialTelemetryConfiguration")) return;
        // the one about to build waits for the other to get as far
        toBuild.countDown();
        try {
          toBuild.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
          throw new AssertionError(e);
        }
      }
      public void i(String tag, String msg) { }
      public void w(String tag, String msg) { }
      public void e(String tag, String msg) { }
      public void e(String tag, String msg, Throwable e) { }
    });
    Thread telemetryAnswer = new Thread(() -> mediaDevice.onCheckForInitialTelemetryConfiguration(new TelemetryConfiguration(30L)));
    telemetryAnswer.start();
    mediaDevice.onCheckForInitialTelemetryConfiguration(null);
    telemetryAnswer.join();
    assertEquals(1, toBuild.getCount());
  }

  @Test
  public void aRenewedConferenceTokenIsKeptAndAcknowledged() throws Exception {
    ConferenceService conference = CalvofenSDK.conference();
    Conference created = await(conference.create("standup", null, null));
    await(conference.join(created));
    String ada = CalvofenSDK.session().getParticipantId();
    backend.send(ada, "{\"type\":\"UpdateToken\",\"conferenceId\":\"" + created.getId()
      + "\",\"content\":{\"access_token\":\"renewed\"},\"amu\":\"update-1\"}");
    until(() -> backend.user(ada).received.contains("{\"ackMessageUuid\":\"update-1\"}"));
    assertEquals("renewed", conference.getConferenceInformation(created.getId()).getConferenceToken());
  }

  @Test
  public void invitationsGoOutWithPermissionsComeInAndAreDeclined() throws Exception {
    NotificationService notification = CalvofenSDK.notification();
    Conference created = await(CalvofenSDK.conference().create("standup", null, null));
    String bob = backend.identify("Bob", "bob-1");
    String cy = backend.identify("Cy", "cy-1");

    await(notification.invite(created, List.of(new ParticipantInfo("Bob", "bob-1", null))));
    assertTrue(backend.user(bob).frames.get(0).contains("\"type\":\"InvitationReceivedEvent\""));
    ParticipantInvited invited = new ParticipantInvited(new ParticipantInfo("Cy", "cy-1", null));
    invited.setPermissions(Set.of(ConferencePermission.SEND_AUDIO));
    await(notification.inviteWithPermissions(created, List.of(invited)));
    assertEquals(Set.of("SEND_AUDIO"), backend.user(cy).permissions);

    backend.invite(created.getId(), bob, List.of("ada-1"));
    InvitationReceivedEvent invitation = awaitEvent(InvitationReceivedEvent.class);
    assertEquals(created.getId(), invitation.conferenceId);
    assertEquals(bob, invitation.getInviter().getId());

    String dee = backend.join(created.getId(), "Dee", "dee-1");
    assertTrue(await(notification.decline(created.getId())));
    assertTrue(backend.user(dee).frames.stream().anyMatch(frame -> frame.contains("\"status\":\"DECLINE\"")));
  }

  @Test
  public void permissionsAndVideoForwardingAreUpdatedWhileLive() throws Exception {
    ConferenceService conference = CalvofenSDK.conference();
    Conference created = await(conference.create("standup", null, null));
    String bob = backend.join(created.getId(), "Bob", "bob-1");
    String cy = backend.join(created.getId(), "Cy", "cy-1");
    await(conference.join(created));

    ParticipantPermissions permissions = new ParticipantPermissions();
    permissions.participant = conference.findParticipantById(bob);
    permissions.permissions = Set.of(ConferencePermission.SEND_VIDEO, ConferencePermission.SEND_MESSAGE);
    assertTrue(await(conference.updatePermissions(List.of(permissions))));
    assertEquals(Set.of("SEND_VIDEO", "SEND_MESSAGE"), backend.user(bob).permissions);

    assertTrue(await(conference.videoForwarding(new VideoForwardingOptions(VideoForwardingStrategy.LAST_SPEAKER, 1, null))));
    assertEquals(1, conference.getCurrentConference().getVideoForwarding().getMaxVideoForwarding());
    List<String> forwarded = awaitEvent(VideoForwardedChangedEvent.class).videoForwardedId;
    assertEquals(1, forwarded.size());
    assertTrue(List.of(bob, cy).containsAll(forwarded));
  }

  @Test
  public void subscriptionsToAConferenceAndToItsCallAreKeptByTheBackend() throws Exception {
    ConferenceService conference = CalvofenSDK.conference();
    ConferencingBackend.User ada = backend.user(CalvofenSDK.session().getParticipantId());
    Conference created = await(conference.create("standup", null, null));

    assertTrue(await(conference.subscribe("standup")));
    backend.join(created.getId(), "Bob", "bob-1");
    ParticipantNotificationEvent joined = awaitEvent(ParticipantNotificationEvent.class);
    assertEquals(created.getId(), joined.conferenceId);
    assertEquals("bob-1", joined.participants.get(0).getInfo().getExternalId());
    assertTrue(await(conference.unsubscribe("standup")));

    await(conference.join(created));
    assertTrue(await(conference.subscribeForCall()));
    assertEquals(Set.of("call:" + created.getId()), ada.subscriptions);
    assertTrue(await(conference.unsubscribeFromCall()));
    assertTrue(ada.subscriptions.isEmpty());
  }

  @Test
  public void theActiveSpeakersAndAudioLevelsAreFollowedWhileLive() throws Exception {
    ConferenceService conference = CalvofenSDK.conference();
    Conference created = await(conference.create("standup", null, null));
    String bob = backend.join(created.getId(), "Bob", "bob-1");
    String cy = backend.join(created.getId(), "Cy", "cy-1");
    await(conference.join(created));
    MediaEngineNativeWrapper wrapper = ReflectionHelpers.getField(CalvofenSDK.mediaDevice().getMedia(), "nativeWrapper");
    ShadowMediaEngineNativeWrapper.engineOf(wrapper).setTalkingLevel(bob, 0.5f);

    backend.speakers(created.getId(), List.of(bob));
    assertEquals(List.of(bob), Map.map(awaitEvent(ActiveSpeakerChangeEvent.class).activeParticipants, Participant::getId));
    until(() -> conference.audioLevel(conference.findParticipantById(bob)) > 0.4);
    assertTrue(conference.isSpeaking(conference.findParticipantById(bob)));
    assertFalse(conference.isSpeaking(conference.findParticipantById(cy)));
    assertEquals(0.0, conference.audioLevel(conference.findParticipantById(cy)), 0.0);
  }

  @Test
  public void anEncoderFailureStopsTheVideoAndHoldsItOffUntilTheNextJoin() throws Exception {
    ConferenceService conference = CalvofenSDK.conference();
    Conference created = await(conference.create("standup", null, null));
    backend.join(created.getId(), "Bob", "bob-1");
    await(conference.join(created));
    assertTrue(await(CalvofenSDK.video().getLocal().start()));
    assertEquals(MediaState.STARTED, conference.getCurrentConference().getVideoState());

    MediaCodecVideoHelperFactory.hardwareEncoderFailedInitListener.onHardwareEncoderInitFailed(new IllegalStateException("no encoder"));
    assertEquals("no encoder", awaitEvent(UnrecoverableHardwareVideoEncoderEvent.class).error.getMessage());
    until(() -> MediaState.STOPPED == conference.getCurrentConference().getVideoState());
    assertEquals("no encoder", rejection(CalvofenSDK.video().getLocal().start()).getMessage());

    await(conference.leave());
    await(conference.join(created));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(await(CalvofenSDK.video().getLocal().start()));
  }

  @Test
  public void spatialPlacesAreSentToTheBackendInTheSharedAndTheIndividualStyle() throws Exception {
    ConferenceService conference = CalvofenSDK.conference();
    ConferencingBackend.User ada = backend.user(CalvofenSDK.session().getParticipantId());
    Conference shared = await(conference.create("shared", new ParamsHolder().setSpatialAudioStyle(SpatialAudioStyle.SHARED), null));
    await(conference.join(shared));
    conference.getSpatialAudio().setSpatialEnvironment(new SpatialScale(1, 1, 1), new SpatialPosition(0, 1, 0),
      new SpatialPosition(0, 0, 1), new SpatialPosition(1, 0, 0));
    conference.getSpatialAudio().setSpatialPosition(new SpatialPosition(2, 3, 4));
    until(() -> null != ada.spatial && 2 == ada.spatial.path("selfSpatialPosition").path("x").asInt());
    await(conference.leave());
    assertNull(conference.getSpatialAudio());

    Conference individual = await(conference.create("individual", new ParamsHolder().setSpatialAudioStyle(SpatialAudioStyle.INDIVIDUAL), null));
    String bob = backend.join(individual.getId(), "Bob", "bob-1");
    await(conference.join(individual));
    until(() -> ConferenceParticipantStatus.ON_AIR == conference.findParticipantById(bob).getStatus());
    conference.getSpatialAudio().setSpatialEnvironment(new SpatialScale(1, 1, 1), new SpatialPosition(0, 1, 0),
      new SpatialPosition(0, 0, 1), new SpatialPosition(1, 0, 0));
    conference.getSpatialAudio().setSpatialPosition(conference.findParticipantById(bob), new SpatialPosition(4, 5, 0));
    until(() -> ada.spatial.path("spatialPositions").has(bob));
  }

  @Test
  public void subscribedNotificationsAreRelayedUntilUnsubscribed() throws Exception {
    NotificationService notification = CalvofenSDK.notification();
    ConferencingBackend.User ada = backend.user(CalvofenSDK.session().getParticipantId());
    List<BaseSubscription> weekly = List.of(new SubscribeConferenceCreated("weekly"), new SubscribeParticipantJoined("weekly"),
      new SubscribeParticipantLeft("weekly"), new SubscribeConferenceEnded("weekly"), new SubscribeActiveParticipants("weekly"));
    assertTrue(await(notification.subscribe(weekly)));

    Conference created = await(CalvofenSDK.conference().create("weekly", null, null));
    assertEquals("weekly", awaitEvent(ConferenceCreatedNotificationEvent.class).conferenceAlias);
    String bob = backend.join(created.getId(), "Bob", "bob-1");
    until(() -> events.stream().anyMatch(e -> e instanceof ParticipantNotificationEvent
      && ConferenceParticipantStatus.ON_AIR == ((ParticipantNotificationEvent) e).participants.get(0).getStatus()));
    // the active participants come with their ids alone
    until(() -> events.stream().anyMatch(e -> e instanceof ParticipantNotificationEvent
      && null == ((ParticipantNotificationEvent) e).participants.get(0).getInfo().getName()
      && bob.equals(((ParticipantNotificationEvent) e).participants.get(0).getId())));
    backend.leave(created.getId(), bob);
    until(() -> events.stream().anyMatch(e -> e instanceof ParticipantNotificationEvent
      && ConferenceParticipantStatus.LEFT == ((ParticipantNotificationEvent) e).participants.get(0).getStatus()));
    assertEquals(created.getId(), awaitEvent(ConferenceEndedNotificationEvent.class).conferenceId);

    assertTrue(await(notification.unsubscribe(weekly)));
    assertTrue(ada.subscriptions.isEmpty());

    // the socket connects again, as after a network drop: invitations are subscribed to anew
    List<BaseSubscription> kept = ReflectionHelpers.getField(SubscriptionCenter.instance, "subscriptions");
    long invitations = kept.stream().filter(SubscribeInvitation.class::isInstance).count();
    CalvofenDispatcher.dispatch(WebSocketState.CONNECTED);
    until(() -> kept.stream().filter(SubscribeInvitation.class::isInstance).count() > invitations);
  }

  @Test
  public void aConferenceNobodyJoinsIsLeftAfterTheTimeout() throws Exception {
    ConferenceService conference = CalvofenSDK.conference();
    conference.setTimeOut(50);
    await(conference.join(await(conference.create("alone", null, null))));

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    assertEquals(50, awaitEvent(ConferenceTimeoutNoParticipantsJoinedEvent.class).timeout);
    until(() -> statuses.contains(ConferenceStatus.LEFT));
  }
}
