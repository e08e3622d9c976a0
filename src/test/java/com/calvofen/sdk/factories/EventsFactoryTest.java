package com.calvofen.sdk.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.calvofen.sdk.events.success.SubscribedConferenceUpdatedEvent;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.UpdateTokenEvent;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.ConferenceUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsFactoryTest {
  @Test
  public void everyRegisteredSocketMessageDecodesIntoItsEvent() {
    for (JsonSubTypes.Type type : Event.class.getAnnotation(JsonSubTypes.class).value()) {
      Event event = EventsFactory.decode("{\"type\":\"" + type.name() + "\",\"unknownField\":1}");

      assertEquals(type.name(), type.value(), event.getClass());
      assertEquals(type.name(), event.getType());
    }
  }

  @Test
  public void fieldsAreReadAndUnknownTypesFail() {
    UpdateTokenEvent token = (UpdateTokenEvent) EventsFactory.decode(
      "{\"type\":\"UpdateToken\",\"conferenceId\":\"c1\",\"content\":{\"access_token\":\"t\"}}");
    assertEquals("c1", token.conferenceId);
    assertEquals("t", token.content.access_token);

    assertNull(EventsFactory.decode("{\"type\":\"NoSuchEvent\"}"));
    assertNull(EventsFactory.decode("not json"));
  }

  @Test
  public void aConferenceStatusKeepsEachParticipantsStatus() {
    SubscribedConferenceUpdatedEvent event = (SubscribedConferenceUpdatedEvent) EventsFactory.decode(
      "{\"type\":\"ConferenceStatusUpdated\",\"participants\":[{\"userId\":\"u1\",\"status\":\"ON_AIR\","
        + "\"metadata\":{\"externalName\":\"Ada\"}}]}");

    List<ConferenceUser> users = event.asParticipants();
    assertEquals("u1", users.get(0).getUserId());
    assertEquals(ConferenceParticipantStatus.ON_AIR, users.get(0).getConferenceStatus());
  }
}
