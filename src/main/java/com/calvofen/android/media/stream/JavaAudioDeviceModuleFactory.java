/*
 * Builds a WebRTC audio device module with hardware echo cancellation and noise suppression
 * requested, error callbacks that do nothing, and a caller-supplied callback for recorded samples.
 * The two public static helpers create those do-nothing record and playback error callbacks, and
 * the builder method uses both.
 */
package com.calvofen.android.media.stream;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class JavaAudioDeviceModuleFactory {

    /**
     * The samples callback goes straight to the builder, so the caller's callback sees the
     * recorded audio; both error callbacks come from the helpers below.
     */
    public static AudioDeviceModule createAudioDeviceModule(Context appContext, JavaAudioDeviceModule.SamplesReadyCallback samplesReadyCallback) {
        return JavaAudioDeviceModule.builder(appContext)
                .setUseHardwareAcousticEchoCanceler(true)
                .setUseHardwareNoiseSuppressor(true)
                .setAudioRecordErrorCallback(createEmptyAudioRecordErrorCallback())
                .setAudioTrackErrorCallback(createEmptyAudioTrackErrorCallback())
                .setSamplesReadyCallback(samplesReadyCallback)
                .createAudioDeviceModule();
    }

    /**
     * Every method has an empty body, so record init, start and runtime errors are dropped without
     * any logging.
     */
    public static JavaAudioDeviceModule.AudioRecordErrorCallback createEmptyAudioRecordErrorCallback() {
        return new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {}
            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {}
            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {}
        };
    }

    /**
     * Same as the record callback: playback init, start and runtime errors are all swallowed
     * silently.
     */
    public static JavaAudioDeviceModule.AudioTrackErrorCallback createEmptyAudioTrackErrorCallback() {
        return new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {}
            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {}
            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {}
        };
    }
}
