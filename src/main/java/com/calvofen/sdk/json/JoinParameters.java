/*
 * Request body for joining a conference. The public constructor fills the SDP version, device
 * type, participant type and an Options block, and Jackson writes each top-level field under the
 * key named in its @JsonProperty. Unknown keys are ignored when reading it back.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvofen.sdk.authent.models.DeviceType;
import com.calvofen.sdk.media.constraints.Constraints;
import com.calvofen.sdk.models.VideoForwardingStrategy;

import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JoinParameters {
    @JsonProperty("sync")
    public boolean sync = true;
    /**
     * A top-level flag, separate from Options.forwardingStrategy, which holds the strategy itself.
     * Both are sent.
     */
    @JsonProperty("forwardingStrategy")
    public boolean forwardingStrategy = true;

    @JsonProperty("sdp_version")
    public String sdpVersion;
    @JsonProperty("device_type")
    public DeviceType deviceType;
    @JsonProperty("participantType")
    public String participantType;
    @JsonProperty("options")
    public Options options;

    /**
     * Lets Jackson create an instance when reading; the field defaults above stay unless the JSON
     * sets them.
     */
    private JoinParameters() {
    }

    public JoinParameters(String sdpVersion,
                          DeviceType deviceType,
                          boolean listenerOnly,
                          VideoForwardingStrategy strategy,
                          Integer maxCount,
                          Constraints constraints,
                          boolean spatialAudio) {
        this.sdpVersion = sdpVersion;
        this.deviceType = deviceType;
        // Maps the boolean onto the wire value: true sends "LISTENER" and false sends "USER".
        this.participantType = listenerOnly ? "LISTENER" : "USER";
        // maxCount may be null, since it is boxed, and is passed straight through as
        // maxVideoForwarding.
        options = new Options(strategy, maxCount, constraints, spatialAudio);
    }

    public static class Options {
        public VideoForwardingStrategy forwardingStrategy;
        public Integer maxVideoForwarding;
        public Constraints constraints;

        public boolean spatialAudio;
        /**
         * Neither constructor changes this list, so it is sent with the three styles whatever
         * spatialAudio holds.
         */
        public List<String> supportedSpatialAudioStyles = Arrays.asList("disabled", "individual", "shared");

        /**
         * Package-private defaults: LAST_SPEAKER, an empty Constraints, maxVideoForwarding left
         * null and spatialAudio false.
         */
        Options() {
            forwardingStrategy = VideoForwardingStrategy.LAST_SPEAKER;
            constraints = new Constraints();
        }

        public Options(VideoForwardingStrategy strategy,
                       Integer maxVideoForwarding,
                       Constraints constraints,
                       boolean spatialAudio) {
            this.forwardingStrategy = strategy;
            this.maxVideoForwarding = maxVideoForwarding;
            this.constraints = constraints;
            this.spatialAudio = spatialAudio;
        }
    }
}
