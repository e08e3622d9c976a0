/*
 * Holds one captured buffer with the format values needed to read it; the fields are set once, and
 * getData returns the very array given here, so later writes to that array show through.
 */
package com.calvofen.android.media.stream;

/**
 * A buffer of microphone PCM, with its format.
 */
public class LocalInputAudioSamples {
    private final int audioFormat;
    private final int channelCount;
    private final int sampleRate;
    private final byte[] data;

    public LocalInputAudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
        this.audioFormat = audioFormat;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.data = data;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public byte[] getData() {
        return data;
    }
}
