/*
 * Routes the SDK's audio control through two inner implementations that are built at construction.
 * The local side owns a SoundManager for picking output devices, keeps the capture mode and starts
 * or stops local audio. The remote side starts or stops audio for other participants. Both sides
 * submit media start and stop work to the environment's sharedMediaPromiseQueue. The local side
 * also follows conference status events: on joining it turns on WebRTC echo cancellation and noise
 * suppression, once joined it reapplies the cached capture mode, and on leaving it resets output
 * routing. The deprecated public methods forward to the local side or to its SoundManager.
 */
package com.calvofen.sdk.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.capture.audio.AudioCaptureMode;
import com.calvofen.android.media.capture.audio.noise.StandardNoiseReduction;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.stream.LocalInputAudioCallback;
import com.calvofen.android.media.utils.ComfortNoiseLevel;
import com.calvofen.audio.focus.AudioFocusManagerAsync;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.media.audio.AudioRoute;
import com.calvofen.sdk.media.audio.SoundManager;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.services.audio.LocalAudio;
import com.calvofen.sdk.services.audio.RemoteAudio;
import com.calvofen.sdk.services.conference.promises.StartAudioPromise;
import com.calvofen.sdk.services.conference.promises.StartRemoteAudioPromise;
import com.calvofen.sdk.services.conference.promises.StopAudioPromise;
import com.calvofen.sdk.services.conference.promises.StopRemoteAudioPromise;
import com.calvofen.sdk.utils.AudioType;
import com.calvofen.sdk.utils.AudioUtils;
import com.calvofen.sdk.utils.DeprecatedSince;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * Service broker for all Audio needs.
 */

public class AudioService extends AbstractCalvofenService
{
    //region members

    private final LocalAudio local;

    private final RemoteAudio remote;

    //endregion

    public AudioService(@NonNull SdkEnvironmentHolder sdkEnvironmentHolder) {
        super(sdkEnvironmentHolder);
        // The local implementation gets the application context and the SDK event bus here, so its
        // SoundManager device callback and its event subscription are active from the moment the
        // service is constructed.
        this.local = new LocalAudioImplementation(sdkEnvironmentHolder.getApplicationContext(), sdkEnvironmentHolder.getEventBus());
        this.remote = new RemoteAudioImplementation();
    }

    public @NonNull LocalAudio getLocal() {
        return local;
    }

    public @NonNull RemoteAudio getRemote() {
        return remote;
    }

    /**
     * Holds the local audio state: the SoundManager, the default speaker preference and any device
     * the caller chose through connect. Device list updates and conference status events both read
     * and change that state.
     */
    public class LocalAudioImplementation implements LocalAudio {

        //region members
        private final CalvofenLogger logger = new CalvofenLogger(LocalAudioImplementation.class.getSimpleName());

        private final SoundManager soundManager;

        /**
         * Default speaker preference read by tryConnectFirst: true prefers an EXTERNAL_SPEAKER
         * device and false an INTERNAL_SPEAKER one. It starts as true.
         */
        private boolean speakerMode = true;

        /**
         * Device last passed to connect, or null. While it is non-null and not disconnecting,
         * device updates leave routing alone instead of picking a speaker automatically.
         */
        private MediaDevice manuallySelectedDevice;
        //endregion

        public LocalAudioImplementation(@NonNull Context context, @NonNull EventBus eventBus) {
            this.soundManager = new SoundManager(context);
            // Every device list update from the SoundManager goes through tryConnectFirst, which
            // makes the automatic output choice.
            soundManager.registerUpdateDevices(this::tryConnectFirst);

            // Registration is what lets onEvent receive ConferenceStatusUpdatedEvent on the main
            // thread.
            eventBus.register(this);
        }

        /**
         * Last capture mode that was set or read. It starts as standard capture with HIGH noise
         * reduction, and the JOINED handler pushes it to the media engine again, so a mode set
         * before any engine exists is still applied later.
         */
        @NonNull
        private AudioCaptureMode cachedAudioCaptureMode = AudioCaptureMode.standard(StandardNoiseReduction.HIGH);

        @Override
        public void registerLocalInputAudioCallback(@NonNull LocalInputAudioCallback callback) {
            // Callbacks are kept by MediaDeviceService's forwarder, not stored here.
            getSDKService(MediaDeviceService.class).localInputAudioForwarder.register(callback);
        }

        @Override
        public void unregisterLocalInputAudioCallback(@NonNull LocalInputAudioCallback callback) {
            getSDKService(MediaDeviceService.class).localInputAudioForwarder.unregister(callback);
        }

        @Override
        public void setCaptureMode(@NonNull AudioCaptureMode mode) {
            // If the media engine is null or the set call throws, the error is only logged and the
            // caller sees no failure.
            try {
                MediaEngine mediaEngine = getSDKService(MediaDeviceService.class).getMedia();
                if (null != mediaEngine)
                    mediaEngine.audioCapture.set(mode);
            } catch (Exception e) {
                logger.e("setCaptureMode failed", e);
            } finally {
                // Caching in finally keeps the requested mode even when the engine was absent or
                // rejected it; this cached mode is what the JOINED handler reapplies.
                cachedAudioCaptureMode = mode;
            }
        }

        @Override
        @NonNull
        public AudioCaptureMode getCaptureMode() {
            // When an engine exists, its live mode is read and refreshes the cache. Otherwise, or
            // if the read fails, the cached value is returned.
            try {
                MediaEngine mediaEngine = getSDKService(MediaDeviceService.class).getMedia();
                if (null != mediaEngine)
                    cachedAudioCaptureMode = mediaEngine.audioCapture.get();
            } catch (Exception e) {
                logger.e("getCaptureMode failed", e);
            }

            return cachedAudioCaptureMode;
        }

        @Override
        public void setComfortNoiseLevel(@NonNull ComfortNoiseLevel level) throws MediaEngineException {
            // Comfort noise has no cache, unlike capture mode: without a media engine the call
            // throws MediaEngineException instead of deferring the change.
            MediaEngine mediaEngine = getSDKService(MediaDeviceService.class).getMedia();
            if (null != mediaEngine) mediaEngine.setComfortNoiseLevel(level);
            else throw new MediaEngineException("Null media engine");
        }

        @NonNull
        @Override
        public ComfortNoiseLevel getComfortNoiseLevel() throws MediaEngineException {
            MediaEngine mediaEngine = getSDKService(MediaDeviceService.class).getMedia();
            if (null != mediaEngine) return mediaEngine.getComfortNoiseLevel();
            else throw new MediaEngineException("Null media engine");
        }

        @NonNull
        @Override
        public Promise<Boolean> start() {
            final ConferenceService conferenceService = getSDKService(ConferenceService.class);

            // The StartAudioPromise is built inside the queued lambda, so its services and the
            // current conference are read when the queue runs this entry, not when start is
            // called. The returned promise settles with that promise's result.
            return getSdkEnvironmentHolder().sharedMediaPromiseQueue.enqueue(
                    solver -> solver.resolve(
                            new StartAudioPromise(
                                    conferenceService,
                                    getSDKService(SessionService.class),
                                    getSDKService(MediaDeviceService.class),
                                    getWebService(IRestApiAudioVideo.class),
                                    conferenceService.getCurrentConference(),
                                    getEventBus(),
                                    getConferenceInformationHolder(),
                                    conferenceService.mediaStreamListener
                            ).createPromise()));
        }

        @NonNull
        @Override
        public Promise<Boolean> stop() {
            // Goes through the same shared media queue as start and the remote start and stop
            // calls, and its arguments are also read only when the entry runs.
            final ConferenceService conferenceService = getSDKService(ConferenceService.class);

            return getSdkEnvironmentHolder().sharedMediaPromiseQueue.enqueue(
                    solver -> solver.resolve(
                            new StopAudioPromise(
                                    conferenceService,
                                    getSDKService(SessionService.class),
                                    getSDKService(MediaDeviceService.class),
                                    getWebService(IRestApiAudioVideo.class),
                                    conferenceService.getCurrentConference(),
                                    getEventBus(),
                                    getConferenceInformationHolder(),
                                    conferenceService.mediaStreamListener
                            ).createPromise()));
        }

        @NonNull
        @Override
        public SoundManager getSoundManager() {
            return soundManager;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final ConferenceStatusUpdatedEvent event) {
            switch (event.state) {
                // At the JOINING stage WebRTC is switched to its software echo canceler and noise
                // suppressor.
                case JOINING:
                    WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
                    WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
                    break;
                case JOINED:
                    // Pushes the cached capture mode into the media engine, if one is present; see
                    // cachedAudioCaptureMode.
                    setCaptureMode(cachedAudioCaptureMode);
                    break;
                case LEFT:
                    // Leaving the conference drops any manual selection and reconnects a headset
                    // or speaker, then the normal media device.
                    resetToMedia();
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean registerUpdateDevices(@NonNull SoundManager.Call<List<MediaDevice>> call) {
            return soundManager.registerUpdateDevices(call);
        }

        @Override
        public void unregisterUpdateDevices(@NonNull SoundManager.Call<List<MediaDevice>> call) {
            soundManager.unregisterUpdateDevices(call);
        }

        @Override
        public boolean isIncompatible(@NonNull MediaDevice device) {
            return soundManager.isIncompatible(device);
        }

        @NonNull
        @Override
        public Promise<List<MediaDevice>> enumerateDevices() {
            return soundManager.enumerateDevices();
        }

        @NonNull
        @Override
        public Promise<Boolean> connect(@NonNull MediaDevice device) {
            return new Promise<>(solver -> {
                // Recording the device before connecting marks it as the caller's choice, which
                // stops tryConnectFirst from overriding it on later device updates. resetToMedia
                // also goes through this path.
                manuallySelectedDevice = device;
                solver.resolve(soundManager.connect(device));
            });
        }

        @NonNull
        @Override
        public Promise<Boolean> disconnect(@NonNull MediaDevice device) {
            return new Promise<>(solver -> {
                //validating that we have manual selection here, and resetting it
                String manuallySelectedId = Opt.of(manuallySelectedDevice)
                        .then(MediaDevice::id).or("");
                // The manual selection is cleared only when the disconnected device has the same
                // id, so disconnecting any other device keeps the chosen one in place.
                if (manuallySelectedId.equals(device.id())) {
                    //in that case we disconnect the device, and remove it
                    manuallySelectedDevice = null;
                }
                solver.resolve(soundManager.disconnect(device));
            });
        }

        @Override
        public void setDefaultSpeakerMode(boolean speakerMode) {
            // Only tryConnectFirst reads this, on the next device update, so changing it does not
            // reroute audio at once.
            this.speakerMode = speakerMode;
        }

        @Override
        public boolean isDefaultSpeakerMode() {
            return speakerMode;
        }

        @Override
        public @NonNull Promise<MediaDevice> currentMediaDevice() {
            return soundManager.current();
        }

        //region private methods
        private void tryConnectFirst(List<MediaDevice> onNext) {

            // A manual selection is dropped when its platform connection state or its own
            // connection state reports DISCONNECTED or DISCONNECTING. The automatic choice below
            // then takes over in the same call.
            if(hasManuallySelectedDevice()) {
                //check connection state first if in disconnected, unselect the device,
                //we can't go back

                boolean disconnecting = ConnectionState.DISCONNECTED.equals(manuallySelectedDevice.platformConnectionState())
                        | ConnectionState.DISCONNECTING.equals(manuallySelectedDevice.platformConnectionState());
                // The non-short-circuit | evaluates every check; any one match is enough to count
                // as disconnecting.
                disconnecting |= ConnectionState.DISCONNECTED.equals(manuallySelectedDevice.connectionState())
                        | ConnectionState.DISCONNECTING.equals(manuallySelectedDevice.connectionState());

                if(disconnecting) {
                    manuallySelectedDevice = null;
                }
            }

            //without a manual selection, prefer the speaker matching the default speaker mode,
            //falling back to the internal speaker

            if (!hasManuallySelectedDevice()) {
                // Example: with speakerMode true and devices [INTERNAL_SPEAKER, WIRED_HEADSET], no
                // EXTERNAL_SPEAKER matches, so the fallback below picks the INTERNAL_SPEAKER.
                DeviceType deviceType = (!speakerMode ? DeviceType.INTERNAL_SPEAKER : DeviceType.EXTERNAL_SPEAKER);
                MediaDevice entry = Map.find(onNext, it -> deviceType.equals(it.deviceType()));

                // If neither type is present, entry stays null and is passed on as null.
                entry = null == entry ? Map.find(onNext, it -> DeviceType.INTERNAL_SPEAKER.equals(it.deviceType())) : entry;

                // AudioUtils makes the final connect decision, given the full list and the
                // preferred entry.
                AudioUtils.tryConnectFirst(CalvofenSDK.conference(), soundManager, onNext, entry);
            }
        }

        private boolean hasManuallySelectedDevice() {
            return null != manuallySelectedDevice;
        }

        private void resetToMedia() {
            // Sets the static AudioFocusManagerAsync.enableSetMode flag through
            // setAudioFocusSetModeEnabled.
            setAudioFocusSetModeEnabled(true);

            // Clearing the selection first lets this reset replace whatever device was picked
            // during the conference.
            manuallySelectedDevice = null;
            enumerateDevices().then((devices) -> {
                //check to see which element to connect to
                List<MediaDevice> entryToConnect = new ArrayList<>();
                // One device that is either a WIRED_HEADSET or an INTERNAL_SPEAKER, whichever one
                // Map.find matches in the enumerated list.
                MediaDevice headset = Map.find(devices, it -> {
                    if (DeviceType.WIRED_HEADSET.equals(it.deviceType())) {
                        return true;
                    } else if (DeviceType.INTERNAL_SPEAKER.equals(it.deviceType())) {
                        return true;
                    }
                    return false;
                });
                MediaDevice normal = Map.find(devices, it -> DeviceType.NORMAL_MEDIA.equals(it.deviceType()));

                // The headset or speaker is queued before the normal media device. Each connect
                // records its device as manuallySelectedDevice whether or not the connection
                // works. Example: for [headset, normal], the normal media device ends up as the
                // manual selection once both connect calls have run.
                if (null != headset) entryToConnect.add(headset);
                if (null != normal) entryToConnect.add(normal);

                //connect the recursive promise here:
                connectToList(entryToConnect);

            }).error(Throwable::printStackTrace);
        }

        /**
         * Connects the devices one at a time, each one after the previous attempt has settled.
         */
        private void connectToList(@NonNull List<MediaDevice> entryToConnect) {
            // An empty list ends the chain; this is the only stop condition.
            if (entryToConnect.size() == 0) return;

            // Removing the head changes the caller's list, which shrinks by one at each step.
            MediaDevice entry = entryToConnect.remove(0);
            // Success and error both go on with the remaining devices, so one failing device does
            // not stop the others.
            connect(entry)
                    .then(it -> connectToList(entryToConnect))
                    .error(error -> connectToList(entryToConnect));

        }
        //endregion
    }

    /**
     * Remote side of the service: a request that targets the local participant is sent to the
     * local implementation instead.
     */
    private class RemoteAudioImplementation implements RemoteAudio {

        @NonNull
        @Override
        public Promise<Boolean> start(@NonNull Participant remote) {
            final ConferenceService conferenceService = getSDKService(ConferenceService.class);

            final SessionService sessionService = getSDKService(SessionService.class);
            final MediaDeviceService mediaDeviceService = getSDKService(MediaDeviceService.class);

            String id = Opt.of(sessionService.getParticipantId()).or("");
            // When the target is this session's own participant, local.start handles it, so the
            // user's own audio always takes the local path.
            if (id.equals(remote.getId())) {
                return local.start();
            } else {
                // Any other participant gets a StartRemoteAudioPromise, which is built only when
                // the shared queue runs this entry.
                return getSdkEnvironmentHolder().sharedMediaPromiseQueue.enqueue(
                        solver -> solver.resolve(
                                new StartRemoteAudioPromise(
                                        conferenceService,
                                        mediaDeviceService,
                                        getWebService(IRestApiAudioVideo.class),
                                        conferenceService.getCurrentConference(),
                                        getEventBus(),
                                        getConferenceInformationHolder(),
                                        remote,
                                        conferenceService.mediaStreamListener
                                ).createPromise()));
            }
        }

        @NonNull
        @Override
        public Promise<Boolean> stop(@NonNull Participant remote) {
            final ConferenceService conferenceService = getSDKService(ConferenceService.class);

            final SessionService sessionService = getSDKService(SessionService.class);
            final MediaDeviceService mediaDeviceService = getSDKService(MediaDeviceService.class);

            String id = Opt.of(sessionService.getParticipantId()).or("");
            // Same check for the user's own participant as in start, here sending the call to
            // local.stop.
            if (id.equals(remote.getId())) {
                return local.stop();
            } else {
                // Other participants get a StopRemoteAudioPromise, queued the same way as in
                // start.
                return getSdkEnvironmentHolder().sharedMediaPromiseQueue.enqueue(
                        solver -> solver.resolve(
                                new StopRemoteAudioPromise(
                                        conferenceService,
                                        mediaDeviceService,
                                        getWebService(IRestApiAudioVideo.class),
                                        conferenceService.getCurrentConference(),
                                        getEventBus(),
                                        getConferenceInformationHolder(),
                                        remote,
                                        conferenceService.mediaStreamListener
                                ).createPromise()));
            }
        }
    }

    //region deprecated part

    @Deprecated
    @DeprecatedSince("3.7")
    public static @NonNull
    SoundManager getSoundManager() {
        // This method is static, so it reaches the instance through CalvofenSDK.audio() rather
        // than through a receiver.
        return CalvofenSDK.audio().local.getSoundManager();
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public boolean registerUpdateDevices(@NonNull SoundManager.Call<List<MediaDevice>> call) {
        return local.registerUpdateDevices(call);
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public void unregisterUpdateDevices(@NonNull SoundManager.Call<List<MediaDevice>> call) {
        local.unregisterUpdateDevices(call);
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    Promise<List<MediaDevice>> enumerateDevices() {
        return local.enumerateDevices();
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    Promise<Boolean> connect(@NonNull MediaDevice device) {
        return local.connect(device);
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    Promise<Boolean> disconnect(@NonNull MediaDevice device) {
        return local.disconnect(device);
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    AudioService abandonAudioFocusRequest() {
        // This deprecated forwarder and the ones like it return the service itself so that calls
        // can be chained.
        local.getSoundManager().abandonAudioFocusRequest();
        return this;
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    AudioService requestAudioFocus() {
        local.getSoundManager().requestAudioFocus();
        return this;
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    Promise<MediaDevice> currentMediaDevice() {
        return local.currentMediaDevice();
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    AudioService checkOutputRoute() {
        local.getSoundManager().checkOutputRoute();
        return this;
    }

    @Nullable
    @Deprecated
    @DeprecatedSince("3.6")
    public AudioRoute currentRoute() {
        return local.getSoundManager().currentRoute();
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public boolean setSound(@NonNull AudioType audioType, @Nullable String soundId) {
        return local.getSoundManager().setSound(audioType, soundId);
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public boolean setSound(@NonNull AudioType audioType, @Nullable String soundId, int timeoutMs) {
        return local.getSoundManager().setSound(audioType, soundId);
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    AudioService playSoundType(@NonNull AudioType audioType) {
        local.getSoundManager().playSoundType(audioType);
        return this;
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    AudioService playSoundType(@NonNull AudioType audioType, int loop) {
        local.getSoundManager().playSoundType(audioType);
        return this;
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    AudioService stopSoundType(@NonNull AudioType audioType) {
        local.getSoundManager().stopSoundType(audioType);
        return this;
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    AudioService stopSoundType(@NonNull AudioType audioType, int timeoutMs) {
        local.getSoundManager().stopSoundType(audioType);
        return this;
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    AudioService stop() {
        local.getSoundManager().stop();
        return this;
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    AudioService enable() {
        local.getSoundManager().enable();
        return this;
    }

    @Deprecated
    @DeprecatedSince("3.7")
    public @NonNull
    AudioService disable() {
        local.getSoundManager().disable();
        // After disabling the SoundManager, this also runs stop(), which calls SoundManager.stop.
        return stop();
    }

    @Deprecated
    @DeprecatedSince("3.6")
    public void checkDevicesToConnectOnConference(boolean canUseBluetooth) {
        // The flag becomes the default speaker mode (true prefers an external speaker); AudioUtils
        // then checks the devices against the current conference.
        local.setDefaultSpeakerMode(canUseBluetooth);

        ConferenceService conferenceService = getSDKService(ConferenceService.class);
        AudioUtils.checkDevicesToConnectOnConference(conferenceService, local);
    }

    //endregion

    void setAudioFocusSetModeEnabled(boolean audioFocusSetModeEnabled) {
        // This writes a static field, so the setting applies to AudioFocusManagerAsync across the
        // whole process, not just to this service.
        AudioFocusManagerAsync.enableSetMode = audioFocusSetModeEnabled;
    }
}
