// Stand-in for the forked WebRTC build (org.webrtc), whose Android libraries cannot run on a JVM:
// plain Java, only the members that the project calls.
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioFormat;

/**
 * The audio device module: while recording, it hands each 10 ms buffer of microphone PCM (16 bit,
 * mono, 48 kHz) to its samples callback.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    private static final int SAMPLE_RATE = 48000;
    private static final int BUFFER_BYTES = SAMPLE_RATE / 100 * 2;

    private final SamplesReadyCallback samplesReadyCallback;
    private Thread recording;

    private JavaAudioDeviceModule(SamplesReadyCallback samplesReadyCallback) {
        this.samplesReadyCallback = samplesReadyCallback;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    /** Starts handing buffers to the callback, as the engine does when it starts audio. */
    public synchronized void startRecording() {
        if (null != recording) {
            return;
        }
        recording = new Thread(() -> {
            // The callback gets zero-filled 960-byte buffers (480 16-bit samples, 10 ms at 48
            // kHz), not the microphone PCM that the library's module reads.
            byte[] silence = new byte[BUFFER_BYTES];
            while (!Thread.currentThread().isInterrupted()) {
                if (null != samplesReadyCallback && WebRtcOverrideRecordThread.isMicrophoneActive()) {
                    samplesReadyCallback.onWebRtcAudioRecordSamplesReady(
                            new AudioSamples(AudioFormat.ENCODING_PCM_16BIT, 1, SAMPLE_RATE, silence.clone()));
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "AudioRecordJavaThread");
        recording.start();
    }

    public synchronized void stopRecording() {
        if (null != recording) {
            recording.interrupt();
            recording = null;
        }
    }

    @Override
    public void release() {
        stopRecording();
    }

    public static class Builder {
        private SamplesReadyCallback samplesReadyCallback;

        /**
         * This setter and the three after it ignore their argument, unlike the library's builder,
         * which keeps it for the module it creates; no error callback is ever called here.
         */
        public Builder setUseHardwareAcousticEchoCanceler(boolean useHardwareAcousticEchoCanceler) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean useHardwareNoiseSuppressor) {
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback audioRecordErrorCallback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback audioTrackErrorCallback) {
            return this;
        }

        public Builder setSamplesReadyCallback(SamplesReadyCallback samplesReadyCallback) {
            this.samplesReadyCallback = samplesReadyCallback;
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(samplesReadyCallback);
        }
    }

    public static class AudioSamples {
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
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

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public enum AudioRecordStartErrorCode {
        AUDIO_RECORD_START_EXCEPTION,
        AUDIO_RECORD_START_STATE_MISMATCH
    }

    public enum AudioTrackStartErrorCode {
        AUDIO_TRACK_START_EXCEPTION,
        AUDIO_TRACK_START_STATE_MISMATCH
    }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }
}
