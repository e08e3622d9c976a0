package com.calvofen.sdk.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.RestParticipant;
import com.calvofen.sdk.models.v1.SdkParticipant;

import org.junit.Test;

public class ParticipantFactoryTest {
  private final ParticipantFactory factory = new ParticipantFactory(new ParticipantFactory.InteractorImpl() {
    public boolean isLocal(Participant participant) { return "me".equals(participant.getId()); }
    public boolean isReceivingAudio(Participant participant) { return false; }
    public boolean isTransmittingAudio(Participant participant) { return false; }
  });
  private final ObjectMapper mapper = new ObjectMapper();

  @Test
  public void participantsAreBuiltFromServerAnswers() throws Exception {
    Participant fromStatus = factory.createParticipant(mapper.readValue(
      "{\"userId\":\"me\",\"status\":\"on_air\",\"metadata\":{\"externalName\":\"Ada\",\"externalId\":\"x1\"}}",
      SdkParticipant.class));
    assertEquals("me", fromStatus.getId());
    assertEquals("Ada", fromStatus.getInfo().getName());
    assertEquals(ConferenceParticipantStatus.ON_AIR, fromStatus.getStatus());
    assertTrue(fromStatus.isLocallyActive());
    assertTrue(fromStatus.isLocal());

    Participant fromRest = factory.createParticipant(mapper.readValue(
      "{\"participantId\":\"p2\",\"name\":\"Bo\",\"avatarUrl\":\"https://a\"}", RestParticipant.class));
    assertEquals("p2", fromRest.getId());
    assertEquals("https://a", fromRest.getInfo().getAvatarUrl());
    assertEquals(ConferenceParticipantStatus.UNKNOWN, fromRest.getStatus());
  }

  @Test
  public void anUnknownOrMissingStatusReadsAsUnknown() throws Exception {
    for (String json : new String[] {"{\"userId\":\"u\",\"status\":\"ringing\",\"metadata\":{}}", "{\"userId\":\"u\",\"metadata\":{}}"}) {
      assertEquals(ConferenceParticipantStatus.UNKNOWN, factory.createParticipant(mapper.readValue(json, SdkParticipant.class)).getStatus());
    }
  }
}
