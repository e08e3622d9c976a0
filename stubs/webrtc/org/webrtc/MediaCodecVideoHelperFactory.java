// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;

/**
 * The device's video codecs.
 */
public class MediaCodecVideoHelperFactory {
    /** Told when a hardware encoder fails to start. */
    public static IOnHardwareEncoderFailedInitListener hardwareEncoderFailedInitListener;

    public interface IOnHardwareEncoderFailedInitListener {
        void onHardwareEncoderInitFailed(Throwable error);
    }

    public static ArrayList<MediaCodecInfo> getCodecs() {
        ArrayList<MediaCodecInfo> codecs = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            for (String type : info.getSupportedTypes()) {
                if (type.startsWith("video/")) {
                    codecs.add(info);
                    break;
                }
            }
        }
        return codecs;
    }
}
