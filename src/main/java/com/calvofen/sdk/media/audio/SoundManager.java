package com.calvofen.sdk.media.audio;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.calvofen.audio.listeners.IAudioRouteListener;
import com.calvofen.audio.utils.__Call;
import com.calvofen.audio2.AudioDeviceManager;
import com.calvofen.audio2.devices.BluetoothDevice;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.events.sdk.AudioRouteChangeEvent;
import com.calvofen.sdk.logger.CalvofenLogger;
import com.calvofen.sdk.utils.AudioType;
import com.calvofen.sdk.utils.DeprecatedSince;
import com.calvofen.sdk.utils.Opt;
import com.calvofen.sdk.utils.SoundPool;
import com.calvofen.sdk.utils.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Bridges the audio device manager to the SDK. It keeps a cached device list and current device,
 * plays short in-call sounds from per-index pools, and reposts route changes as
 * AudioRouteChangeEvent on the default EventBus.
 */
public class SoundManager implements IAudioRouteListener {

    public interface Call<TYPE> extends __Call<TYPE> {

    }

    private final CalvofenLogger logger = new CalvofenLogger(this.getClass().getSimpleName());

    private boolean enabled;

    private HashMap<AudioType, String> mSounds;

    private HashMap<Integer, SoundPool> _sound_pools;

    private Context mContext;

    private AudioDeviceManager mAudioDeviceManager;

    //we store the current list of media device for quick access
    private List<MediaDevice> mediaDevices;
    private MediaDevice current;

    /**
     * Copied on write, so a callback may register or unregister while the others are told.
     * Callbacks run in registration order, and equality decides what counts as a duplicate.
     */
    private CopyOnWriteArrayList<Call<List<MediaDevice>>> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Starts disabled. It is only reached through SoundManager(Context), which also sets up the
     * fields.
     */
    private SoundManager() {
        // this voids the creation of a sound manager without a context
        // The sound manager is responsible to handle audio focus and different
        // in-call sounds.
        // the main reason for the application to use this module is by accessing
        // the different sound command or device to finely tune the Audio settings
        // See SoundManager#enableMedia
        // See SoundManager#setSpeakerMode
        // See SoundManager#resetDefaultSoundType
        this.disable();
    }

    /**
     * Register to a media device update
     * @param callback A method which can be called on to perform UI tasks
     * @return false if the callback was already registered, true otherwise
     */
    public boolean registerUpdateDevices(Call<List<MediaDevice>> callback) {
        if (callbacks.contains(callback)) return false;
        callbacks.add(callback);
        return true;
    }

    /**
     * Unregisters from a media device update
     * @param callback the method to remove from the list of registered
     */
    public void unregisterUpdateDevices(Call<List<MediaDevice>> callback) {
        callbacks.remove(callback);
    }

    /**
     * Stores the updated devices and the current device, then notifies the registered callbacks
     * @param promise the promise returned from the audio devices update
     */
    private void updateDevices(Promise<List<MediaDevice>> promise) {
        // The list is stored before current() is asked, so callbacks see the list and the current
        // device from the same refresh. A throwing callback is only printed and does not stop the
        // ones after it.
        promise.then((ThenPromise<List<MediaDevice>, Object>) result -> {
            mediaDevices = result;
            return mAudioDeviceManager.current();
        })
                .then(current -> {
                    SoundManager.this.current = (MediaDevice) current;

                    for (Call<List<MediaDevice>> callback : callbacks) {
                        try {
                            callback.apply(mediaDevices);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .error(Throwable::printStackTrace);
    }

    /**
     * Several devices can map to the same AudioRoute, so duplicates are dropped and first-seen
     * order is kept. Before the first enumeration resolves this returns an empty list.
     */
    public List<AudioRoute> getAvailableRoutes() {
        List<AudioRoute> routes = new ArrayList<>();

        for (MediaDevice device : mediaDevices) {
            AudioRoute current = AudioRoute.from(device);

            if (!routes.contains(current)) {
                routes.add(current);
            }
        }

        return routes;
    }

    public AudioRoute currentRoute() {
        // Read once into a local because the field is reassigned from the promise chain in
        // updateDevices.
        MediaDevice current = this.current;
        if (current != null) {
            return AudioRoute.from(current);
        }

        // Fallback while no update has set a current device yet.
        return AudioRoute.ROUTE_MEDIA;
    }

    /**
     * Ask for a fresh set of media devices
     * @return a promise which will be resolved with the new devices
     */
    public Promise<List<MediaDevice>> enumerateDevices() {
        return mAudioDeviceManager.enumerateDevices();
    }

    /**
     * Resolves a promise when the device connection is made
     * @param device the media device needing to be connected
     * @return a promise that will resolve on a connect event
     */
    public Promise<Boolean> connect(MediaDevice device) {
        return mAudioDeviceManager.connect(device);
    }

    /**
     * Resolves a promise when the device is disconnected
     * @param device the media device to be disconnected
     * @return a promise that will resolve on a disconnect event
     */
    public Promise<Boolean> disconnect(MediaDevice device) {
        return mAudioDeviceManager.disconnect(device);
    }

    /**
     * This method is not recommend
     * Direct the audio towards the requested route asked
     * The method might return false if the requested route was not activable
     *
     * @param route the requested route
     * @return true in case of a success, false otherwise
     * @deprecated use the connect(MediaDevice) instead.
     */
    @Deprecated
    @DeprecatedSince("3.6")
    public boolean setAudioRoute(AudioRoute route) {
        Validate.runningOnUiThread();

        // True means a connect was started, not that it succeeded; the outcome is only logged.
        MediaDevice device = oneOf(route);

        if (null != device) {
            _connect(device, "setAudioRoute to " + device.id());
            return true;
        } else {
            return false;
        }
    }

    public Ringtone getSystemRingtone() {
        Uri ringtone_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        // The platform returns no URI when no default ringtone is set. Callers must accept null.
        if (null == ringtone_uri) return null;

        return RingtoneManager.getRingtone(mContext, ringtone_uri);
    }

    public boolean isBluetoothHeadsetConnected() {
        return isPlatformConnected(DeviceType.BLUETOOTH, ConnectionState.CONNECTED);
    }

    public boolean isWiredHeadsetOn() {
        return isPlatformConnected(DeviceType.WIRED_HEADSET, ConnectionState.CONNECTED);
    }

    /**
     * Ask for a media device to a connection state
     * @param deviceType the asked media device
     * @param platformState the asked platform state
     * @return true if the platform media device state is compatible with the asked parameter
     */
    public boolean isPlatformConnected(DeviceType deviceType, ConnectionState platformState) {
        // False when the cached list holds no usable device of that type. This compares the
        // platform state, unlike isSpeakerOn.
        return Opt.of(oneOf(deviceType))
                .then(device -> platformState.equals(device.platformConnectionState()))
                .or(false);
    }

    /**
     * This method is not recommend
     * Connects a connected wired or bluetooth headset, otherwise the requested speaker
     *
     * @param showIncallInterface true to use the external speaker, false for the internal one
     * @return this instance
     * @deprecated use the connect(MediaDevice) instead.
     */
    @SuppressWarnings("unused")
    @DeprecatedSince("3.6")
    @Deprecated
    public SoundManager setSpeakerMode(boolean showIncallInterface) {
        logger.d("setSpeakerMode: enabled ?" + enabled);

        MediaDevice device_headset = null;

        // Priority is wired headset, then Bluetooth, and either only if the platform reports it
        // connected. Watch-named Bluetooth devices never appear here because oneOf skips them.
        for (MediaDevice device : new MediaDevice[] {
                oneOf(DeviceType.WIRED_HEADSET),
                oneOf(DeviceType.BLUETOOTH),}) {
            if (null == device_headset && null != device
                    && ConnectionState.CONNECTED.equals(device.platformConnectionState())) {
                device_headset = device;
            }
        }

        if (null == device_headset) {
            // No headset available, so the flag picks the external or internal speaker.
            device_headset = oneOf((showIncallInterface) ? DeviceType.EXTERNAL_SPEAKER : DeviceType.INTERNAL_SPEAKER);
        }

        if (null != device_headset) {
            _connect(device_headset, "setSpeakerMode for " + device_headset.id());
        } else {
            logger.d("unexpected null for setSpeakerMode !!");
        }

        return this;
    }

    /**
     * This method is not recommend
     * Returns true if the device matching the speaker route is connected
     *
     * @return true if on speaker, false otherwise
     * @deprecated use the connect(MediaDevice) instead.
     */
    @Deprecated
    @DeprecatedSince("3.6")
    public boolean isSpeakerOn() {
        // Uses the SDK-side connectionState, not platformConnectionState.
        return Opt.of(oneOf(AudioRoute.ROUTE_SPEAKER))
                .then(device -> ConnectionState.CONNECTED.equals(device.connectionState()))
                .or(false);
    }

    public SoundManager resetDefaultSoundType() {
        abandonAudioFocusRequest();

        return this;
    }

    public SoundManager enableMedia() {
        //force the activation of the media player
        enabled = true;
        this.setMediaRoute();
        return this;
    }

    public SoundManager setMediaRoute() {
        //force the setup of the media route
        MediaDevice device = oneOf(AudioRoute.ROUTE_MEDIA);
        if (null != device) {
            _connect(device, "setMediaRoute connect for " + device.id() + " done");
        }
        return this;
    }

    /**
     * Disconnects the device matching the media route
     * @return this object with the new loudspeaker configuration
     */
    @Deprecated
    @DeprecatedSince("3.6")
    public SoundManager unsetMediaRoute() {
        MediaDevice device = oneOf(AudioRoute.ROUTE_MEDIA);
        if (null != device) {
            mAudioDeviceManager.disconnect(device)
                    .then(status -> logger.d("connect for " + device.id() + " done ? " + status))
                    .error(Throwable::printStackTrace);
        }
        return this;
    }

    /**
     * This method will un-register from the audio focus request, if currently granted
     * @return this object with the new loudspeaker configuration
     */
    public SoundManager abandonAudioFocusRequest() {
        // Disconnects whatever is current. With no current device it resolves true so the
        // completion log still runs.
        mAudioDeviceManager.current()
                    .then((ThenPromise<MediaDevice, Object>) device -> {
                        if (null != device) return mAudioDeviceManager.disconnect(device);
                        return Promise.resolve(true);
                    }).then(status -> logger.d("abandonAudioFocusRequest done"))
                .error(Throwable::printStackTrace);
        return this;
    }

    /**
     * Reconnects the current device to reapply it. With no current device it resolves true and
     * connects nothing.
     */
    public SoundManager requestAudioFocus() {
        mAudioDeviceManager.current()
                .then((ThenPromise<MediaDevice, Object>) device -> {
                    return Opt.of(device)
                            .then(audioDevice -> mAudioDeviceManager.connect(audioDevice))
                            .or(Promise.resolve(true));
                })
                .then(status -> logger.d("requestAudioFocus done"))
                .error(Throwable::printStackTrace);

        return this;
    }

    public SoundManager checkOutputRoute() {
        //check the current route
        //this method will also reset it to ensure
        //it is properly applied
        if (isEnabled()) {
            logger.d("check the current route ! will call reconnect of the current connected device");
            this.requestAudioFocus();
        }

        return this;
    }

    /**
     * Pools are created lazily per index and cached. Volume is fixed at creation from getVolume.
     */
    private SoundPool getSoundPool(int pool) {
        SoundPool sound_pool = _sound_pools.get(pool);

        if (null == sound_pool) {
            sound_pool = new SoundPool(mContext, pool, getVolume(pool));
            _sound_pools.put(pool, sound_pool);
        }

        return sound_pool;
    }

    public SoundManager(Context context) {
        this();
        // Starts empty so oneOf and getAvailableRoutes can run before enumeration resolves.
        mediaDevices = new ArrayList<>();
        _sound_pools = new HashMap<>();

        mAudioDeviceManager = new AudioDeviceManager(context, this::updateDevices);
        mAudioDeviceManager.setAudioRouteListener(this);

        // Must be set before configure, which creates pool 0 through getSoundPool and passes
        // mContext to it.
        mContext = context;

        mSounds = new HashMap<>();

        configure();
    }

    /**
     * Enumeration is asynchronous, so mediaDevices stays empty until it resolves. RING and HANGUP
     * are registered in pool 0.
     */
    private void configure() {
        //ensures we pre-populate our media device definition
        enumerateDevices().then(result -> mediaDevices = result).error(Throwable::printStackTrace);

        enabled = false;

        mSounds.put(AudioType.RING, "out.mp3");
        mSounds.put(AudioType.HANGUP, "leave.mp3");

        this.setSound(AudioType.RING, mSounds.get(AudioType.RING));
        this.setSound(AudioType.HANGUP, mSounds.get(AudioType.HANGUP));
    }

    private int getUiSoundsStreamType() {
        return android.media.AudioManager.STREAM_MUSIC;
    }

    /**
     * Force the volume to my prefered volume on sound pool
     */
    private float getVolume(int pool) {
        // Pool 0 plays at 0.1 and every other pool at 1.0.
        if (pool == 0) return 0.1f;
        else return 1.0f;
    }

    public boolean setSound(AudioType type, String resource) {
        return setSound(type, resource, 0);
    }

    /**
     * Releasing first lets a repeated call for the same type replace the earlier resource.
     */
    public boolean setSound(AudioType type, String resource, int pool) {
        //remove if present
        return getSoundPool(pool).release(type).setShortResource(type, resource);
    }

    public SoundManager playSoundType(AudioType type) {
        return playSoundType(type, 0);
    }

    public SoundManager playSoundType(AudioType type, int pool) {
        // Silent while disabled. The Force variants below ignore the flag.
        if (isEnabled()) {
            SoundPool sound_pool = getSoundPool(pool);

            // The file name comes from mSounds, which configure fills only for RING and HANGUP.
            sound_pool.playShortResource(type, mSounds.get(type));
        }

        return this;
    }

    public SoundManager playSoundTypeForce(AudioType type) {
        return playSoundTypeForce(type, 0);
    }

    public SoundManager playSoundTypeForce(AudioType type, int pool) {
        SoundPool sound_pool = getSoundPool(pool);

        sound_pool.playShortResource(type, mSounds.get(type));

        return this;
    }

    public SoundManager stopSoundType(AudioType type) {
        return stopSoundType(type, 0);
    }

    public SoundManager stopSoundType(AudioType type, int pool) {
        SoundPool sound_pool = getSoundPool(pool);
        sound_pool.stop(type);
        return this;
    }

    public SoundManager stop(int pool) {
        SoundPool sound_pool = getSoundPool(pool);
        sound_pool.stop();
        return this;
    }

    public SoundManager stop() {
        return stop(0);
    }

    /**
     * Fire and forget. The result is logged and errors are printed.
     */
    private void _connect(MediaDevice device, String message) {
        mAudioDeviceManager.connect(device).then(status -> {
            logger.d(message + " ? " + status);
        }).error(Throwable::printStackTrace);
    }

    public SoundManager enable() {
        enabled = true;

        return this;
    }

    public SoundManager disable() {
        enabled = false;

        return this;
    }

    private boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onAudioRouteChanged() {
        AudioRouteChangeEvent audioEvent = new AudioRouteChangeEvent();
        EventBus.getDefault().post(audioEvent);
    }

    /**
     * Returns the first compatible device in cached list order, or null when there is none.
     */
    public MediaDevice oneOf(AudioRoute route) {
        for (MediaDevice device : mediaDevices) {
            if (route.isCompatible(device) && !isIncompatible(device)) {
                return device;
            }
        }
        return null;
    }

    public MediaDevice oneOf(DeviceType deviceType) {
        for (MediaDevice device : mediaDevices) {
            if (deviceType.equals(device.deviceType()) && !isIncompatible(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * A Bluetooth device whose name contains "watch" in any case is excluded, and so is one with
     * no name. All other device classes pass.
     */
    public boolean isIncompatible(MediaDevice device) {
        if (device instanceof BluetoothDevice)
            return Opt.of(device.name())
                    .then(String::toLowerCase)
                    .then(name -> name.contains("watch"))
                    .or(true);
        return false;
    }

    /**
     * Resolves at once with the cached value, which is null before the first update. It does not
     * query the device manager.
     */
    public Promise<MediaDevice> current() {
        return Promise.resolve(current);
    }
}
