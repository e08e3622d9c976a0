/*
 * Contract for the local participant's audio. It covers callbacks for microphone samples, the
 * capture mode and comfort noise level, starting and stopping the audio, and listing, connecting
 * and disconnecting audio devices through a SoundManager. Actions that complete later return
 * promises.
 */
package com.calvofen.sdk.services.audio;

import androidx.annotation.NonNull;

import com.calvofen.android.media.capture.audio.AudioCaptureMode;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.stream.LocalInputAudioCallback;
import com.calvofen.android.media.utils.ComfortNoiseLevel;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.media.audio.SoundManager;

import java.util.List;

/**
 * The local participant's audio: capture, sending and the audio devices.
 */
public interface LocalAudio {
    void registerLocalInputAudioCallback(@NonNull LocalInputAudioCallback callback);

    void unregisterLocalInputAudioCallback(@NonNull LocalInputAudioCallback callback);

    void setCaptureMode(@NonNull AudioCaptureMode mode);

    @NonNull
    AudioCaptureMode getCaptureMode();

    /**
     * Both comfort noise methods declare MediaEngineException, so callers must handle a failing
     * engine.
     */
    void setComfortNoiseLevel(@NonNull ComfortNoiseLevel level) throws MediaEngineException;

    ComfortNoiseLevel getComfortNoiseLevel() throws MediaEngineException;

    Promise<Boolean> start();

    Promise<Boolean> stop();

    SoundManager getSoundManager();

    /**
     * Returns a boolean, unlike its unregister counterpart; what that boolean means is left to
     * implementations.
     */
    boolean registerUpdateDevices(@NonNull SoundManager.Call<List<MediaDevice>> call);

    void unregisterUpdateDevices(@NonNull SoundManager.Call<List<MediaDevice>> call);

    boolean isIncompatible(@NonNull MediaDevice device);

    Promise<List<MediaDevice>> enumerateDevices();

    Promise<Boolean> connect(@NonNull MediaDevice device);

    Promise<Boolean> disconnect(@NonNull MediaDevice device);

    /**
     * A default speaker mode flag with its getter below; how it is applied is up to the
     * implementation.
     */
    void setDefaultSpeakerMode(boolean speakerMode);

    boolean isDefaultSpeakerMode();

    @NonNull
    Promise<MediaDevice> currentMediaDevice();
}
