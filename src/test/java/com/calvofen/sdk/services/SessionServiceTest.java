/*
 * Sessions are opened against a freshly started backend with different credentials: key and
 * secret, a wrong secret, an app token with or without a refresh callback. Each test therefore
 * calls initialize itself. Further tests cover the token provider's shared refresh, the routing of
 * socket messages for another conference, and the reloading of the telemetry configuration. Socket
 * state changes are collected as bare state values, and the other subscribed events as themselves,
 * so tests can search one list with contains and instanceof.
 */
package com.calvofen.sdk.services;

import static com.calvofen.Awaits.await;
import static com.calvofen.Awaits.rejection;
import static com.calvofen.Awaits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvofen.BackendHost;
import com.calvofen.CalvofenSDK;
import com.calvofen.backend.ConferencingBackend;
import com.calvofen.sdk.authent.OAuthTokenResponseProvider;
import com.calvofen.sdk.authent.exceptions.InvalidKeySecretPairException;
import com.calvofen.sdk.authent.models.TokenResponse;
import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.authent.token.TokenCallback;
import com.calvofen.sdk.events.sdk.MessageReceivedInWrongConference;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.services.chat.ChatMessageEvent;
import com.calvofen.sdk.services.telemetry.TelemetryState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SessionServiceTest {
  /**
   * Taken from system properties when set, with literal defaults otherwise.
   */
  private static final String KEY = System.getProperty("backend.key", "renbeto-key");
  private static final String SECRET = System.getProperty("backend.secret", "renbeto-secret");
  /**
   * Includes an avatar URL, so the equality check against getParticipantInfo also covers that
   * field.
   */
  private static final ParticipantInfo ADA = new ParticipantInfo("Ada", "ada-1", "https://example.org/ada.png");

  private ConferencingBackend backend;
  private final List<Object> events = new CopyOnWriteArrayList<>();

  @Before
  public void setUp() throws Exception {
    backend = BackendHost.start();
    EventBus.getDefault().register(this);
  }

  @After
  public void tearDown() throws Exception {
    backend.stop();
  }

  /**
   * Only the state is kept, so tests can match with contains(WebSocketState.CONNECTED) and read
   * the last state directly.
   */
  @Subscribe
  public void onEvent(SocketStateChangeEvent event) {
    events.add(event.state);
  }

  @Subscribe
  public void onEvent(MessageReceivedInWrongConference event) {
    events.add(event);
  }

  @Subscribe
  public void onEvent(ChatMessageEvent event) {
    events.add(event);
  }

  @Test
  public void aSessionOpensWithTheKeyAndSecretAndClosesWithALogout() throws Exception {
    CalvofenSDK.initialize(KEY, SECRET);
    SessionService session = CalvofenSDK.session();

    assertTrue(await(session.open(ADA)));
    String id = session.getParticipantId();
    ConferencingBackend.User user = backend.user(id);
    assertEquals("Ada", user.name);
    // The actual user agent is the failure message. It must begin with the app's package, version
    // and build.
    assertTrue(user.userAgent, user.userAgent.startsWith("com.renbeto/1.0 (build: 1;"));
    // The login cookie is persisted in the "calvofen_sdk" preferences as "session=<id>; path=/".
    assertEquals("session=" + id + "; path=/", RuntimeEnvironment.getApplication()
      .getSharedPreferences("calvofen_sdk", 0).getString("login_cookie", null));
    assertEquals(ADA, session.getParticipantInfo());
    until(() -> events.contains(WebSocketState.CONNECTED) && null != user.socket);

    assertTrue(await(session.close()));
    until(() -> null == user.socket);
    // CLOSED must be the last state recorded, so no further state change follows the close.
    assertEquals(WebSocketState.CLOSED, events.get(events.size() - 1));
  }

  @Test
  public void aWrongKeySecretPairIsRefused() throws Exception {
    CalvofenSDK.initialize(KEY, "wrong");

    // The rejection may wrap the cause. The loop walks getCause() until it reaches
    // InvalidKeySecretPairException or runs out, and the assertion prints whatever it stopped at.
    Throwable error = rejection(CalvofenSDK.session().open(ADA));
    while (null != error.getCause() && !(error instanceof InvalidKeySecretPairException)) error = error.getCause();
    assertTrue(String.valueOf(error), error instanceof InvalidKeySecretPairException);
  }

  @Test
  public void anExpiredAppTokenIsRefreshedThroughTheCallback() throws Exception {
    // The token is granted and then expired before initialize, so opening must call the refresh
    // callback exactly once, which answers with a new grant.
    String token = backend.grantToken();
    backend.expireTokens();
    AtomicInteger refreshes = new AtomicInteger();
    CalvofenSDK.initialize(token, (forced, callback) -> {
      refreshes.incrementAndGet();
      callback.ok(backend.grantToken());
    });

    assertTrue(await(CalvofenSDK.session().open(ADA)));
    assertEquals(1, refreshes.get());
  }

  @Test
  public void anAppTokenWithoutRefreshCallbackOpensASession() throws Exception {
    // The cast picks the overload that takes a refresh callback; with a valid token and no
    // callback the open still succeeds.
    CalvofenSDK.initialize(backend.grantToken(), (RefreshTokenCallback) null);
    assertTrue(await(CalvofenSDK.session().open(ADA)));
  }

  @Test
  public void callersWaitingOnOneRefreshAllGetItsToken() throws Exception {
    List<TokenCallback> asked = new CopyOnWriteArrayList<>();
    // The refresh callback only records the TokenCallback it is handed without answering, so each
    // refresh stays pending until the test calls ok.
    OAuthTokenResponseProvider provider = new OAuthTokenResponseProvider("old", (forced, callback) -> asked.add(callback), "ua", Throwable::printStackTrace);
    TokenResponse[] answers = new TokenResponse[2];
    Thread[] callers = new Thread[2];
    for (int i = 0; i < 2; i++) {
      int caller = i;
      callers[i] = new Thread(() -> {
        try {
          // An exception thrown here ends only this thread; its answer then stays null and the
          // checks below fail.
          answers[caller] = provider.refreshTokenResponse(true);
        } catch (Throwable error) {
          throw new AssertionError(error);
        }
      });
      callers[i].start();
      // The next caller is started only once this one is blocked in a timed wait, so both are
      // waiting before the single answer is given.
      until(() -> Thread.State.TIMED_WAITING == callers[caller].getState());
    }

    asked.get(0).ok("fresh");
    for (Thread caller : callers) caller.join();
    // One request was made for two callers, and both got the same fresh access token.
    assertEquals(1, asked.size());
    assertEquals("fresh", answers[0].access_token);
    assertEquals("fresh", answers[1].access_token);
  }

  @Test
  public void aMessageFromTheBackendReachesItsSubscriberAsItsEvent() throws Exception {
    CalvofenSDK.initialize(KEY, SECRET);
    assertTrue(await(CalvofenSDK.session().open(ADA)));
    String id = CalvofenSDK.session().getParticipantId();
    until(() -> null != backend.user(id).socket);

    // The quotes are escaped twice: Java yields backslash-quote pairs, which keep the inner JSON a
    // string inside the outer message. Once parsed, message reads
    // {"ownerId":"bob","content":"hello"}.
    String chat = "{\\\"ownerId\\\":\\\"bob\\\",\\\"content\\\":\\\"hello\\\"}";
    for (int i = 0; i < 2; i++) { // the second is handled once the first has reached every subscriber
      assertTrue(backend.send(id, "{\"type\":\"ConferenceMessageReceived\",\"conferenceId\":\"elsewhere\",\"userId\":\"bob\",\"message\":\"" + chat + "\"}"));
    }

    // Both messages name a conference the session is not in, so each becomes a
    // MessageReceivedInWrongConference and never a ChatMessageEvent.
    until(() -> 2 == events.stream().filter(MessageReceivedInWrongConference.class::isInstance).count());
    MessageReceivedInWrongConference received = (MessageReceivedInWrongConference) events.stream()
      .filter(MessageReceivedInWrongConference.class::isInstance).findFirst().get();
    assertNotNull(received);
    assertEquals("{\"ownerId\":\"bob\",\"content\":\"hello\"}", received.message);
    assertFalse(events.stream().anyMatch(ChatMessageEvent.class::isInstance));
  }

  @Test
  public void theTelemetryConfigurationIsLoadedAgainOnceItsTtlIsOver() throws Exception {
    // Set before initialize so the configuration is served with a zero TTL.
    backend.telemetryTtl = 0;
    CalvofenSDK.initialize(KEY, SECRET);
    assertTrue(await(CalvofenSDK.session().open(ADA)));
    ConferenceService conference = CalvofenSDK.conference();
    await(conference.join(await(conference.create("measured", null, null))));
    until(() -> TelemetryState.STARTED == CalvofenSDK.telemetry().getState());
    // The number of configuration loads so far; after the looper clock advances 11 seconds,
    // another load must follow.
    int loads = backend.telemetry.get("configuration").size();

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    until(() -> backend.telemetry.get("configuration").size() > loads);
  }
}
