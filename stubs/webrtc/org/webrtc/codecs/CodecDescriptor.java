// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc.codecs;

/** A MediaCodec name prefix to use from an SDK level, as an encoder or a decoder. */
public class CodecDescriptor {
    public final String prefix;
    public final int minSdk;
    public final boolean isEncoder;

    public CodecDescriptor(String prefix, int minSdk, boolean isEncoder) {
        this.prefix = prefix;
        this.minSdk = minSdk;
        this.isEncoder = isEncoder;
    }
}
