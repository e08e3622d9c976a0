package com.calvofen.sdk.models;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.ConferenceUser;
import com.calvofen.sdk.models.v1.SdkParticipant;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;

public class ParticipantFactoryTest {
  private final ParticipantFactory factory = new ParticipantFactory(new ParticipantFactory.InteractorImpl() {
    public boolean isLocal(Participant participant) { return "me".equals(participant.getId()); }
    public boolean isReceivingAudio(Participant participant) { return false; }
    public boolean isTransmittingAudio(Participant participant) { return false; }
  });
  private final ObjectMapper mapper = new ObjectMapper();

  @Test
  public void anUnknownOrMissingStatusReadsAsUnknown() throws Exception {
    for (String json : new String[] {"{\"userId\":\"u\",\"status\":\"ringing\",\"metadata\":{}}", "{\"userId\":\"u\",\"metadata\":{}}"}) {
      assertEquals(ConferenceParticipantStatus.UNKNOWN, factory.createParticipant(mapper.readValue(json, SdkParticipant.class)).getStatus());
    }
  }

  @Test
  public void conferenceUsersAreOneByIdAndKeepTheirStatusThroughJson() throws Exception {
    assertEquals(1, new HashSet<>(List.of(new ConferenceUser("u", "android"), new ConferenceUser("u", "ios"))).size());
    ConferenceUser read = mapper.readValue(mapper.writeValueAsString(new ConferenceUser("u", "android")), ConferenceUser.class);
    assertEquals(ConferenceParticipantStatus.ON_AIR, read.getConferenceStatus());
  }
}
