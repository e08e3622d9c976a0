/*
 * Creating the content provider declared in the app's manifest must register extra hardware codec
 * prefixes with WebRTC's encoder and decoder factories. It must also set the H264 exception model
 * list and the device management flag. A provider given the library's default authority must
 * instead fail to create.
 */
package com.calvofen.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.pm.ProviderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.CodecDescriptorFactory;
import org.webrtc.HardwareVideoEncoderFactory;
import org.webrtc.VideoCodecType;
import org.webrtc.codecs.CodecDescriptor;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class EnableDeviceSupportManifestComponentTest {
  /**
   * Maps descriptors to their prefix strings, so registrations can be checked with contains and
   * containsAll.
   */
  private static List<String> prefixes(List<CodecDescriptor> descriptors) {
    return descriptors.stream().map(d -> d.prefix).collect(Collectors.toList());
  }

  @Test
  public void theDeclaredProviderRegistersTheDeviceCodecs() {
    // Model and product are set before the provider is created, so the provider sees these values
    // when it reads them.
    ShadowBuild.setModel("Nexus 7");
    ShadowBuild.setProduct("razor");
    // The provider info is resolved from the manifest by the app's own authority, not built by
    // hand.
    ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
      .resolveContentProvider("com.renbeto.EnableDeviceSupportManifestComponent", 0);

    Robolectric.buildContentProvider(EnableDeviceSupportManifestComponent.class).create(info);

    assertTrue(prefixes(CodecDescriptorFactory.getEncoders(VideoCodecType.H264).getDescriptors())
      .containsAll(List.of("OMX.qcom.video.encoder.", "OMX.MTK.VIDEO.ENCODER.", "OMX.hisi.video.encoder.")));
    assertTrue(prefixes(CodecDescriptorFactory.getEncoders(VideoCodecType.VP8).getDescriptors()).contains("OMX.hisi.video.encoder."));
    assertTrue(prefixes(CodecDescriptorFactory.getDecoders().getDescriptors()).contains("OMX.qcom.video.decoder."));
    // The exception list must be exactly these two models, in this order.
    assertEquals(List.of("SAMSUNG-SGH-I337", "Nexus 4"), ReflectionHelpers.getStaticField(HardwareVideoEncoderFactory.class, "H264_HW_EXCEPTION_MODELS"));
    assertTrue(EnableDeviceSupportManifestComponent.HAS_SPECIFIC_DEVICE_MANAGEMENT);
  }

  @Test
  public void theDefaultAuthorityIsRefused() {
    // A bare ProviderInfo carrying only the library's default authority makes create throw
    // IllegalStateException.
    ProviderInfo info = new ProviderInfo();
    info.authority = "com.calvofen.support.EnableDeviceSupportManifestComponent";

    assertThrows(IllegalStateException.class, () -> Robolectric.buildContentProvider(EnableDeviceSupportManifestComponent.class).create(info));
  }
}
