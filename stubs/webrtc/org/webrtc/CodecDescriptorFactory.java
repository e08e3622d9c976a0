// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc;

import org.webrtc.codecs.CodecDescriptor;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The hardware codecs registered for use, encoders by codec type. */
public class CodecDescriptorFactory {
    private static final Map<VideoCodecType, Registry> encoders = new EnumMap<>(VideoCodecType.class);
    private static final Registry decoders = new Registry();

    public static synchronized Registry getEncoders(VideoCodecType type) {
        return encoders.computeIfAbsent(type, key -> new Registry());
    }

    public static Registry getDecoders() {
        return decoders;
    }

    public static class Registry {
        private final List<CodecDescriptor> descriptors = new CopyOnWriteArrayList<>();

        public void register(CodecDescriptor descriptor) {
            descriptors.add(descriptor);
        }

        public List<CodecDescriptor> getDescriptors() {
            return descriptors;
        }
    }
}
