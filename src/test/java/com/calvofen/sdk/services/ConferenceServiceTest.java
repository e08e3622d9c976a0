package com.calvofen.sdk.services;

import static com.calvofen.Awaits.await;
import static com.calvofen.Awaits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConferenceServiceTest {
  private ConferencingBackend backend;
  private final List<ConferenceStatus> statuses = new CopyOnWriteArrayList<>();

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
  public void onEvent(ConferenceStatusUpdatedEvent event) {
    statuses.add(event.state);
  }

  private static boolean hasStream(ConferenceService conference, String participantId) {
    Participant participant = conference.findParticipantById(participantId);
    return null != participant && null != participant.streamsHandler().getFirst(MediaStreamType.Camera);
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
}
