package com.calvofen.sdk.push.center.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.calvofen.sdk.push.center.management.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InvitationBundleTest {
  @Test
  public void anInvitationSurvivesBundleAndMap() {
    InvitationBundle invitation = new InvitationBundle("inviter-1", "Ada", "ext-1", "conf-1", "https://avatar", "daily");

    InvitationBundle fromBundle = new InvitationBundle(invitation.asBundle());
    InvitationBundle fromMap = new InvitationBundle(invitation.asMap());

    for (InvitationBundle copy : new InvitationBundle[] {fromBundle, fromMap}) {
      assertEquals("conf-1", copy.conferenceId);
      assertEquals("daily", copy.conferenceAlias);
      assertEquals("inviter-1", copy.inviter.getId());
      assertEquals("Ada", copy.inviter.getInfo().getName());
      assertEquals("ext-1", copy.inviter.getInfo().getExternalId());
      assertEquals("https://avatar", copy.inviter.getInfo().getAvatarUrl());
    }
  }

  @Test
  public void missingFieldsStayAbsent() {
    Map<String, String> map = new InvitationBundle(null, null, null, "conf-2", null).asMap();

    assertEquals(Map.of(Constants.CONF_ID, "conf-2", Constants.INVITER_ID, ""), map);
    InvitationBundle copy = new InvitationBundle(new Bundle());
    assertNull(copy.conferenceId);
    assertEquals("", copy.inviter.getId());
  }
}
