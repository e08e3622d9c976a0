/*
 * Holds a spatial-audio flag that can only be set through the nested Builder, because the
 * constructor is private.
 */
package com.calvofen.sdk.models;

public class DemoOptions {
    private boolean spatialAudio;

    private DemoOptions() {
    }

    public boolean isSpatialAudio() {
        return spatialAudio;
    }

    public static class Builder {
        private final DemoOptions options;

        public Builder() {
            options = new DemoOptions();
        }

        public Builder setSpatialAudio(boolean value) {
            options.spatialAudio = value;
            return this;
        }

        /**
         * Returns the same instance on every call, so setter calls made after build still change
         * objects already handed out.
         */
        public DemoOptions build() {
            return options;
        }
    }

}
