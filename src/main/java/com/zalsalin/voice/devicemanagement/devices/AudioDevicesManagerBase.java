/*
 * Tracks the audio devices a voice session can use: built-in earpiece and speaker, wired headset
 * or headphones, USB, and a Bluetooth SCO headset. It keeps the platform's audio route in line
 * with the route chosen here, and publishes the list of devices to observers. Wired-plug, USB,
 * Bluetooth connection and SCO audio events update the per-type device fields under mMutex. Most
 * of them then re-derive the route with setCurrentDevice and rebuild the list with
 * updateDeviceList, notifying observers outside the lock only when the list changed.
 * startObserving schedules a polling task that adopts route changes made outside this class.
 * Pausing both directions tears the platform route down but keeps mCurrentAudioRoute, which resume
 * reapplies.
 */
package com.zalsalin.voice.devicemanagement.devices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioFormat;
import android.util.Log;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.BluetoothHeadsetConnectionState;
import com.zalsalin.voice.devicemanagement.common.BluetoothScoAudioState;
import com.zalsalin.voice.devicemanagement.common.MediaRouteFallbackToDefault;
import com.zalsalin.voice.devicemanagement.common.Observable;
import com.zalsalin.voice.devicemanagement.common.Observer;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelperBase;
import com.zalsalin.voice.devicemanagement.common.OsBluetoothHelperBase;
import com.zalsalin.voice.devicemanagement.common.OsPermissionHelper;
import com.zalsalin.voice.devicemanagement.common.OsUsbDevice;
import com.zalsalin.voice.devicemanagement.common.WiredHeadsetPlugState;
import com.zalsalin.voice.devicemanagement.utils.Task;
import com.zalsalin.voice.devicemanagement.utils.Utils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Observers registered here receive each new device list that updateDeviceList reports as changed.
 */
public class AudioDevicesManagerBase extends Observable<List<AudioDeviceInfo>> {

    /**
     * Input and output id given to built-in devices and to Bluetooth devices built from a
     * BluetoothDevice, which have no platform device ids.
     */
    protected static final int UNKNOWN_DEVICE_ID = 0;
    /**
     * Fallback codes stored in mFallbackDevice; DEFAULT is resolved to EARPIECE or SPEAKERPHONE
     * when it is set, depending on whether an earpiece exists.
     */
    protected static final int FALLBACK_DEVICE_DEFAULT =0;
    protected static final int FALLBACK_DEVICE_EARPIECE =1;
    protected static final int FALLBACK_DEVICE_SPEAKERPHONE =2;

    /**
     * Results of setAudioRoute.
     */
    public static final int AUDIO_ROUTE_APPLIED = 0;
    public static final int AUDIO_ROUTE_NOT_APPLIED = -1;
    public static final int FAILED_TO_APPLY_AUDIO_ROUTE = -2;

    /**
     * Key passed to the helpers' observe calls so that stopObserving can remove exactly the
     * registrations made by this manager.
     */
    protected final Object mToken = new Object();
    /**
     * Guards the device fields, mLastDeviceList, mCurrentAudioRoute and the pause flags; this lock
     * is separate from the object monitor held by the synchronized methods.
     */
    protected final Object mMutex = new Object();
    protected final Context mContext;
    protected final ScheduledExecutorService mExecutor;
    protected final OsPermissionHelper mOsPermissionHelper;
    private final OsAudioManagerHelperBase mOsAudioManagerHelperBase;
    private final OsBluetoothHelperBase mOsBluetoothHelperBase;

    /**
     * Assigned only by startObserving; stopObserving and dump dereference it, so they must run
     * after startObserving.
     */
    protected ScheduledFuture mMonitorAudioRouteTask;

    private static final String TAG = "AudioDevicesManagerBase";

    protected volatile BluetoothHeadset mBluetoothHeadsetProfile;

    /**
     * One slot per device type; null means that type is absent. The earpiece and speaker slots are
     * not assigned in this class; createBuiltInEarpiece and createBuiltInSpeaker build values for
     * them.
     */
    protected volatile AudioDeviceInfo mBuiltInEarpieceDevice;
    protected volatile AudioDeviceInfo mBuiltInSpeakerDevice;
    protected volatile AudioDeviceInfo mWiredHeadsetDevice;
    protected volatile AudioDeviceInfo mWiredHeadphonesDevice;
    protected volatile AudioDeviceInfo mBluetoothHeadsetDevice;
    protected volatile AudioDeviceInfo mUsbDevice;

    /**
     * Set once by destroy; handlers test it both before and after taking mMutex, so a destroy that
     * lands between the two checks is still seen.
     */
    protected volatile boolean mDestroyed = false;
    /**
     * Last list handed out by updateDeviceList, used to tell whether a rebuilt list differs.
     */
    protected volatile List<AudioDeviceInfo> mLastDeviceList = Utils.emptyList();

    protected final NLog mLog;
    protected final MediaRouteFallbackToDefault mMediaRouteFallback;
    /**
     * When true, destroy, pauseAudio and resumeAudio leave speakerphone and SCO settings
     * untouched; setAudioRoute still applies routes.
     */
    protected boolean m_external_device_change_mode;
    /**
     * The route chosen here; it survives a pause and is what resumeAudio reapplies. It is null
     * until setCurrentDevice or setAudioRoute assigns it, and pause, resume and the paused branch
     * of setAudioRoute dereference it.
     */
    protected AudioDeviceInfo mCurrentAudioRoute = null;
    protected int mFallbackDevice = FALLBACK_DEVICE_DEFAULT;
    /**
     * The route counts as paused only while both flags are true; see isPaused.
     */
    protected boolean mInputPaused = false;
    protected boolean mOutputPaused = false;

    /**
     * @param context           the application context
     * @param executor          runs the observers and the audio route monitor task. Must not be null.
     */
    public AudioDevicesManagerBase(
            Context context,
            NLog log,
            OsAudioManagerHelperBase osAudioManagerHelper,
            OsBluetoothHelperBase osBluetoothHelper,
            boolean external_device_change_mode,
            ScheduledExecutorService executor) {
        // Each dependency is checked here, so a null argument fails at construction rather than
        // later on an executor thread.
        mContext = Objects.requireNonNull(context);
        mLog = Objects.requireNonNull(log);
        mOsAudioManagerHelperBase = Objects.requireNonNull(osAudioManagerHelper);
        mOsBluetoothHelperBase = Objects.requireNonNull(osBluetoothHelper);
        // The media-route fallback shares this manager's context and log, and it is started and
        // stopped together with route observation and pause/resume.
        mMediaRouteFallback = new MediaRouteFallbackToDefault(mContext, mLog);
        m_external_device_change_mode = external_device_change_mode;
        mExecutor = Objects.requireNonNull(executor);

        mOsPermissionHelper = new OsPermissionHelper(context);
    }

    /**
     * Unlike setFallbackDevice, this never rejects a request: EARPIECE asked for on a device with
     * no earpiece quietly becomes SPEAKERPHONE. For example, fallback=1 with
     * mBuiltInEarpieceDevice null stores 2. Values other than 0 and 1 are stored as given, without
     * checks.
     */
    protected void initFallbackDevice(int fallback){
        if(fallback == FALLBACK_DEVICE_DEFAULT){
            // set fallback to earpiece, unless it doesn't exist.
            if (mBuiltInEarpieceDevice== null){
                mFallbackDevice = FALLBACK_DEVICE_SPEAKERPHONE;
            }
            else{
                mFallbackDevice = FALLBACK_DEVICE_EARPIECE;
            }
        }
        else {
            if (fallback == FALLBACK_DEVICE_EARPIECE && mBuiltInEarpieceDevice== null){
                mFallbackDevice = FALLBACK_DEVICE_SPEAKERPHONE;
            }
            else{
                mFallbackDevice = fallback;
            }
        }
    }

    /**
     * Configure fallback audio route.
     * Returns false if the earpiece is requested but not available.
     */
    public boolean setFallbackDevice(int fallback) {
        // Only stores the preference; no route changes here. setCurrentDevice and
        // monitorAudioRouteChanges read it on their next pass. For example, DEFAULT with an
        // earpiece present stores EARPIECE (1), and without one stores SPEAKERPHONE (2).
        if(fallback == FALLBACK_DEVICE_DEFAULT){
            // set fallback to earpiece, unless it doesn't exist.
            if (mBuiltInEarpieceDevice== null){
                mFallbackDevice = FALLBACK_DEVICE_SPEAKERPHONE;
            }
            else{
                mFallbackDevice = FALLBACK_DEVICE_EARPIECE;
            }
        }
        else {
            if (fallback == FALLBACK_DEVICE_EARPIECE && mBuiltInEarpieceDevice== null){
                // Rejected request: mFallbackDevice keeps its previous value.
                return false;
            }
            else{
                mFallbackDevice = fallback;
            }
        }
        return true;
    }

    /**
     * Once a fallback has been set, DEFAULT reads back as EARPIECE or SPEAKERPHONE, because it is
     * resolved when stored.
     */
    public int getFallbackDevice() {
        return mFallbackDevice;
    }

    /**
     * Registers an observer of device list changes, unless the manager is destroyed.
     */
    @Override
    public synchronized void addObserver(Object key, Observer<List<AudioDeviceInfo>> observer) {
        // destroy sets mDestroyed and clears observers under this same object lock, so an observer
        // cannot slip in between the two steps; one added after destroy is silently dropped.
        if (mDestroyed) {
            return;
        }

        super.addObserver(key, observer);
    }

    @Override
    public void removeObserver(Object key) {
        super.removeObserver(key);
    }

    protected synchronized void startObserving() {
        // SCO audio events are observed only when Bluetooth is supported and SCO is available
        // off-call; otherwise onBluetoothScoAudioStateChanged is never called.
        if (mOsBluetoothHelperBase.isSupported() && mOsBluetoothHelperBase.isBluetoothScoAvailableOffCall()) {
            mOsBluetoothHelperBase.observeBluetoothScoAudioState(mToken, this::onBluetoothScoAudioStateChanged, mExecutor);
        }
        // Registered under mToken, like the SCO observer, so stopObserve(mToken) in stopObserving
        // undoes it.
        mOsAudioManagerHelperBase.observerSpeakerphoneState(mToken, mExecutor);
        mMediaRouteFallback.startObserving();

        // Fixed delay rather than fixed rate: each check starts 500 ms after the previous one
        // finishes, so slow checks never overlap.
        mMonitorAudioRouteTask = mExecutor.scheduleWithFixedDelay(Task.create(
                "AudioDevicesManagerBase.monitorAudioRouteChanges()", this::monitorAudioRouteChanges),
                CHECK_AUDIO_ROUTE_TASK_INIT_DELAY_MILLIS,
                CHECK_AUDIO_ROUTE_TASK_INTERVAL_MILLIS,
                TimeUnit.MILLISECONDS);
        mLog.i(TAG, "Start monitoring system audio route. interval=" + CHECK_AUDIO_ROUTE_TASK_INTERVAL_MILLIS + "[ms]");
    }

    protected synchronized void stopObserving() {
        mMediaRouteFallback.stopObserving();
        mOsBluetoothHelperBase.stopObserve(mToken);
        mOsAudioManagerHelperBase.stopObserve(mToken);
        // cancel(true) may interrupt a check already in progress, as well as stopping future runs.
        mMonitorAudioRouteTask.cancel(true);
        mLog.i(TAG, "Stop monitoring system audio route");
    }

    protected synchronized void destroy() {
        // Set first, so concurrent handlers bail out at their mDestroyed checks while the rest of
        // the teardown runs.
        mDestroyed = true;
        mLog.i(TAG, "Destroying");
        super.removeAllObservers();

        // In external mode, speakerphone and SCO are left as other code set them.
        if(!m_external_device_change_mode) {
            // Marks SCO audio as disconnected, then turns SCO and speakerphone off through the
            // null branch of setActualRoute.
            mOsBluetoothHelperBase.setBluetoothScoAudioConnected(false);
            setActualRoute(null);
        }
        // No notification follows, since all observers were removed above.
        mLastDeviceList = Utils.emptyList();
    }

    protected List<AudioDeviceInfo> getDevices() {
        // The copy is taken under mMutex, so callers get a consistent snapshot they can change
        // without touching mLastDeviceList.
        synchronized (mMutex) {
            List<AudioDeviceInfo> devices = Utils.deepCopy(mLastDeviceList);
            return (devices != null) ? devices : Utils.emptyList();
        }
    }

    /**
     * @param id device type of the requested route
     */
    protected int setAudioRoute(int id, Runnable beforeSetDeviceID, Runnable afterActualRoute) {

        if (mDestroyed) return AUDIO_ROUTE_NOT_APPLIED;

        // observers are notified outside the lock
        List<AudioDeviceInfo> notify = null;
        synchronized (mMutex) {
            if (mDestroyed) return AUDIO_ROUTE_NOT_APPLIED;
            AudioDeviceInfo device = findDeviceByType(id);
            if (device == null) return AUDIO_ROUTE_NOT_APPLIED;

            if(!isPaused()) {
                // When not paused, the request is compared with the route the platform is actually
                // using, not with mCurrentAudioRoute.
                if (findCurrentAudioRoute().equals(device)) {
                    Log.i(TAG, "Audio route already set: " + device);
                    return AUDIO_ROUTE_NOT_APPLIED;
                }
                mLog.i(TAG, "Audio resumed - set audio route to " + device);
                if (beforeSetDeviceID != null) {
                    beforeSetDeviceID.run();
                }
                // The platform route is switched before the choice is recorded and flagged active,
                // so the monitor task sees matching state once the lock is released.
                setActualRoute(device);
                mCurrentAudioRoute = device;
                setActiveDevice(device.type());
            }
            else{
                // While paused the platform route has been torn down, so the request is compared
                // with the remembered route instead.
                if (mCurrentAudioRoute.equals(device)) {
                    Log.i(TAG, "Audio route already set: " + device);
                    return AUDIO_ROUTE_NOT_APPLIED;
                }
                mLog.i(TAG, "Audio paused - audio route " + device + " will be used after resume");
                if (beforeSetDeviceID != null) {
                    beforeSetDeviceID.run();
                }
                // Only recorded here; resumeAudio applies it to the platform later.
                mCurrentAudioRoute = device;
                setActiveDevice(device.type());
            }
            if (afterActualRoute != null) {
                afterActualRoute.run();
            }

            // Rebuilt inside the lock so the list matches the state just set; observers are called
            // after the lock is released.
            notify = updateDeviceList();
        }
        if (notify != null) {
            notifyDeviceList(notify);
            return AUDIO_ROUTE_APPLIED;
        }
        else {
            return FAILED_TO_APPLY_AUDIO_ROUTE;
        }
    }

    /**
     * Speaker: SCO off, speakerphone on. Bluetooth: speakerphone off, SCO on. Any other type:
     * speakerphone and SCO both off, leaving the choice among wired, USB and earpiece to the
     * platform. Null turns everything off.
     */
    protected void setActualRoute(AudioDeviceInfo device)
    {
        if (device != null) {
            // start streaming audio to the new device.
            if (device.isTypeBuiltinSpeaker()) {
                mOsBluetoothHelperBase.stopBluetoothSco();
                mOsBluetoothHelperBase.setBluetoothScoOn(false);
                mOsAudioManagerHelperBase.setSpeakerphoneOn(true);
            } else if (device.isTypeBluetoothSco()) {
                mOsAudioManagerHelperBase.setSpeakerphoneOn(false);
                mOsBluetoothHelperBase.setBluetoothScoOn(true);
                // request SCO only if it is not connected yet.
                if (!mOsBluetoothHelperBase.isBluetoothAudioConnected()) {
                    mOsBluetoothHelperBase.startBluetoothSco();
                }
            } else {
                mOsAudioManagerHelperBase.setSpeakerphoneOn(false);
                mOsBluetoothHelperBase.setBluetoothScoOn(false);
                mOsBluetoothHelperBase.stopBluetoothSco();
            }
        } else {
            mOsBluetoothHelperBase.stopBluetoothSco();
            mOsBluetoothHelperBase.setBluetoothScoOn(false);
            mOsAudioManagerHelperBase.setSpeakerphoneOn(false);

        }
    }

    protected void pauseAudio(AudioRouteDirection direction)
    {
        synchronized (mMutex) {
            // pauseDirection returns true only on the step into the fully paused state. Example:
            // pausing INPUT and then OUTPUT tears the route down once, on the second call.
            if (direction != AudioRouteDirection.NONE && pauseDirection(direction)) {
                Log.i(TAG, "Pausing audio route: " + mCurrentAudioRoute.name());
                if (!m_external_device_change_mode) {
                    setActualRoute(null);
                }
                // The media-route fallback is not observed while paused and restarts in
                // resumeAudio.
                mMediaRouteFallback.stopObserving();
            }
        }
    }

    protected void resumeAudio(AudioRouteDirection direction)
    {
        synchronized (mMutex) {
            // Resuming any one direction from the fully paused state reapplies the route. Example:
            // both paused, resume INPUT → isPaused() becomes false → mCurrentAudioRoute is applied
            // again.
            if (direction != AudioRouteDirection.NONE && resumeDirection(direction)) {
                Log.i(TAG, "Resuming audio route: " + mCurrentAudioRoute.name());
                if (!m_external_device_change_mode) {
                    setActualRoute(mCurrentAudioRoute);
                }
                mMediaRouteFallback.startObserving();
            }
        }
    }

    protected boolean pauseDirection(AudioRouteDirection direction)
    {
        // Must be sampled before the flags change; the return value reports only the transition.
        // Example: already fully paused, pause OUTPUT again → wasPaused is true → false, so no
        // second teardown.
        boolean wasPaused = isPaused();
        switch(direction){
            case INPUT:
                mInputPaused = true;
                break;
            case OUTPUT:
                mOutputPaused = true;
                break;
            case INPUT_AND_OUTPUT:
                mInputPaused = true;
                mOutputPaused = true;
                break;
            default:
                break;
        }
        // the route is paused only once both directions are paused.
        return (!wasPaused && isPaused());
    }

    protected boolean resumeDirection(AudioRouteDirection direction)
    {
        // Example: only INPUT paused (not fully paused), resume OUTPUT → wasPaused is false →
        // false, and nothing is reapplied.
        boolean wasPaused = isPaused();
        switch(direction){
            case INPUT:
                mInputPaused = false;
                break;
            case OUTPUT:
                mOutputPaused = false;
                break;
            case INPUT_AND_OUTPUT:
                mInputPaused = false;
                mOutputPaused = false;
                break;
            default:
                break;
        }

        // the route is resumed as soon as any direction is resumed.
        return (wasPaused && !isPaused());
    }

    protected boolean isPaused()
    {
        // True only when both directions are paused; pausing a single direction leaves routing and
        // polling active.
        return mInputPaused && mOutputPaused;
    }

    /**
     * Updates the wired slots, re-derives the current route (this may switch to the speaker under
     * the speakerphone fallback), and notifies observers outside the lock when the list changed.
     */
    protected void onWiredHeadsetPlugStateChanged(WiredHeadsetPlugState state) {
        if (mDestroyed) return;
        mLog.i(TAG, "On wired plug state changed. state=" + state);

        List<AudioDeviceInfo> notify = null;
        synchronized (mMutex) {
            if (mDestroyed) return;
            handleWiredHeadsetPlugState(state);
            setCurrentDevice();

            notify = updateDeviceList();
        }

        if (notify != null) {
            notifyDeviceList(notify);
        }
    }

    /***************************************************************************************************
     * Manage devices list
     **************************************************************************************************/
    private List<AudioDeviceInfo> buildAvailableDeviceList() {
        // At most one of wired headset, wired headphones, USB and earpiece is listed, the first
        // present in that order; the speaker and the Bluetooth headset follow. Example: earpiece,
        // USB, speaker and Bluetooth all present → [USB, speaker, Bluetooth].
        List<AudioDeviceInfo> deviceList = Utils.emptyList();

        if (mWiredHeadsetDevice != null) {
            deviceList.add(mWiredHeadsetDevice);
        } else if (mWiredHeadphonesDevice != null) {
            deviceList.add(mWiredHeadphonesDevice);
        } else if (mUsbDevice != null) {
            deviceList.add(mUsbDevice);
        } else if (mBuiltInEarpieceDevice != null) {
            deviceList.add(mBuiltInEarpieceDevice);
        }

        if (mBuiltInSpeakerDevice != null) deviceList.add(mBuiltInSpeakerDevice);
        if (mBluetoothHeadsetDevice != null) deviceList.add(mBluetoothHeadsetDevice);

        return Utils.deepCopy(deviceList);//deep copy so callers don't share the device objects.
    }

    protected void notifyDeviceList(List<AudioDeviceInfo> devices) {
        // Dropped after destroy, or when updateDeviceList reported no change (null).
        if (mDestroyed) return;
        if(devices == null) return;
        // An exception from an observer is logged here rather than passed to the caller, which for
        // the monitor task is a periodic scheduled run.
        try {
            mLog.d(TAG, "Notify a change of device list");
            notifyOnEvent(devices);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * must be invoked inside a lock
     */
    protected List<AudioDeviceInfo> updateDeviceList() {
        // Returns the new list only when it differs by equals from the last one, and stores it;
        // null means nothing to publish. The caller must pass a non-null result to
        // notifyDeviceList after releasing mMutex.
        List<AudioDeviceInfo> newList = buildAvailableDeviceList();
        if (!newList.equals(mLastDeviceList)) {
            mLog.d(TAG, "Device list changed.\nNew list: " + newList + "\nOld list: " + mLastDeviceList);
            mLastDeviceList = newList;
            return newList;
        }
        return null;
    }

    /**
     * Unknown or absent types give null, which setAudioRoute turns into AUDIO_ROUTE_NOT_APPLIED.
     */
    protected AudioDeviceInfo findDeviceByType(int deviceType) {
        switch (deviceType) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return mBuiltInEarpieceDevice;
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return mBuiltInSpeakerDevice;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return mWiredHeadsetDevice;
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return mWiredHeadphonesDevice;
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return mBluetoothHeadsetDevice;
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return mUsbDevice;
        }
        return null;
    }

    /**
     * The order sets precedence: speakerphone on, then SCO audio connected or started, then wired
     * headset, wired headphones, USB, earpiece, and finally the speaker as the last resort, which
     * may be null.
     */
    protected AudioDeviceInfo findCurrentAudioRoute() {
        // Reads live platform state each call. Example: speakerphone off, no SCO started or
        // connected, and a wired headset present → the wired headset, even when USB and the
        // earpiece are also present.
        if (mOsAudioManagerHelperBase.getSpeakerphoneOnState()) {
            return mBuiltInSpeakerDevice;
        }

        // A headset whose SCO was started here is the route while its audio connects.
        if (mBluetoothHeadsetDevice != null && (mOsBluetoothHelperBase.isBluetoothAudioConnected()
                || mOsBluetoothHelperBase.isBluetoothScoStarted())) {
            return mBluetoothHeadsetDevice;
        }

        if (mWiredHeadsetDevice != null) {
            return mWiredHeadsetDevice;
        }

        if (mWiredHeadphonesDevice != null) {
            return mWiredHeadphonesDevice;
        }

        if (mUsbDevice != null) {
            return mUsbDevice;
        }

        if (mBuiltInEarpieceDevice != null) {
            return mBuiltInEarpieceDevice;
        }

        return mBuiltInSpeakerDevice;
    }

    /**
     * Returns the first device flagged active, checked earpiece, speaker, wired headset, wired
     * headphones, Bluetooth, then USB. It throws when none is flagged, for example before any
     * route was chosen; monitorAudioRouteChanges catches that.
     */
    private AudioDeviceInfo getActiveDevice() {
        if (mBuiltInEarpieceDevice!= null && mBuiltInEarpieceDevice.isActive()){
            return mBuiltInEarpieceDevice;
        }
        if (mBuiltInSpeakerDevice != null && mBuiltInSpeakerDevice.isActive()){
            return mBuiltInSpeakerDevice;
        }
        if (mWiredHeadsetDevice != null && mWiredHeadsetDevice.isActive()){
            return mWiredHeadsetDevice;
        }
        if (mWiredHeadphonesDevice != null && mWiredHeadphonesDevice.isActive()){
            return mWiredHeadphonesDevice;
        }
        if (mBluetoothHeadsetDevice != null && mBluetoothHeadsetDevice.isActive()){
            return mBluetoothHeadsetDevice;
        }
        if (mUsbDevice != null && mUsbDevice.isActive()){
            return mUsbDevice;
        }
        throw new IllegalStateException("No device is selected. The state is not allowed.");
    }

    /**
     * Flags every present device whose type matches and clears the rest. If no present device has
     * that type, all end up inactive and getActiveDevice throws until a later call flags one.
     */
    protected void setActiveDevice(int deviceType){
        if(mBuiltInEarpieceDevice!= null) {
            mBuiltInEarpieceDevice.setIsActive(mBuiltInEarpieceDevice.type() == deviceType);
        }
        if(mBuiltInSpeakerDevice!= null) {
            mBuiltInSpeakerDevice.setIsActive(mBuiltInSpeakerDevice.type() == deviceType);
        }
        if(mWiredHeadsetDevice!= null) {
            mWiredHeadsetDevice.setIsActive(mWiredHeadsetDevice.type() == deviceType);
        }
        if(mWiredHeadphonesDevice!= null) {
            mWiredHeadphonesDevice.setIsActive(mWiredHeadphonesDevice.type() == deviceType);
        }
        if(mBluetoothHeadsetDevice!= null) {
            mBluetoothHeadsetDevice.setIsActive(mBluetoothHeadsetDevice.type() == deviceType);
        }
        if(mUsbDevice!= null) {
            mUsbDevice.setIsActive(mUsbDevice.type() == deviceType);
        }
    }

    /**
     * Callers hold mMutex. Adopts the route the platform reports, and with the speakerphone
     * fallback replaces an earpiece route with the speaker. Returns false only when
     * findCurrentAudioRoute yields null, which needs the speaker slot to be empty.
     */
    protected boolean setCurrentDevice() {
        mLog.d(TAG, "Setting current device");
        AudioDeviceInfo current = findCurrentAudioRoute();
        if(current != null){
            if(mFallbackDevice == FALLBACK_DEVICE_SPEAKERPHONE){
                if(current.isTypeBuiltinEarpiece()){
                    mLog.i(TAG, "Fallback to speakerphone");
                    // Both callbacks are null; the switch turns speakerphone on and may notify
                    // observers itself, from within the caller's lock.
                    setAudioRoute(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, null, null);
                    // Reset to the speaker device so the active flag and mCurrentAudioRoute match
                    // it, whatever setAudioRoute returned.
                    current = findDeviceByType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
                }
                else if (current.isTypeBuiltinSpeaker()) {
                    // The route is already the speaker; it is reapplied so SCO is stopped and
                    // speakerphone is on.
                    setActualRoute(current);
                }
            }
            mLog.i(TAG, "Current device is: " + current.toString());
            setActiveDevice(current.type());
            mCurrentAudioRoute = current;
            return true;
        }
        else {
            mLog.i(TAG, "Fail to set current device");
            return false;
        }
    }

    /**
     * Only updates the slots; the caller re-derives the route and publishes the list. Headset and
     * headphones are exclusive: a plug with a microphone fills the headset slot, one without fills
     * the headphones slot, and null or unplugged clears both.
     */
    protected void handleWiredHeadsetPlugState(WiredHeadsetPlugState state) {
        if ((state != null) && state.isPlugged()) {
            if (state.hasMicrophone()) {
                mWiredHeadsetDevice = toAudioDevice(state);
                mWiredHeadphonesDevice = null;
            } else {
                mWiredHeadsetDevice = null;
                mWiredHeadphonesDevice = toAudioDevice(state);
            }
        } else {
            mWiredHeadsetDevice = null;
            mWiredHeadphonesDevice = null;
        }
    }

    /**
     * Slot update only, with no route change or notification; onUsbDeviceChanged does the full
     * sequence.
     */
    protected void handleUsbDevice(OsUsbDevice device) {
        if (device != null) {
            mUsbDevice =toAudioDevice(device);
        }
        else{
            mUsbDevice =null;
        }
    }

    /**
     * Slot update only, with no route change or notification. Only CONNECTED and DISCONNECTED are
     * handled here, unlike onBluetoothHeadsetConnectionStateChanged, which also clears on
     * DISCONNECTING.
     */
    protected void handleBluetoothHeadsetConnectionStateChanged(final BluetoothHeadsetConnectionState btState) {
        if (btState == null) return;
        switch (btState.state()) {
            case CONNECTED:
                if(btState.bluetoothDevice()!= null){
                    // A BluetoothDevice takes precedence; otherwise the device is built from the
                    // platform sink and source pair.
                    mBluetoothHeadsetDevice = toBluetoothAudioDevice(btState.bluetoothDevice());
                }
                else {
                    mBluetoothHeadsetDevice = toBluetoothAudioDevice(btState.sinkDevice(), btState.sourceDevice());
                }
                break;

            case DISCONNECTED:
                AudioDeviceInfo deviceToRemove;
                if(btState.bluetoothDevice()!= null){
                    deviceToRemove = toBluetoothAudioDevice(btState.bluetoothDevice());
                }
                else {
                    deviceToRemove = toBluetoothAudioDevice(btState.sinkDevice(), btState.sourceDevice());
                }
                if (mBluetoothHeadsetDevice != null) {
                    // Cleared only when type and both ids match. Devices built from a
                    // BluetoothDevice all carry UNKNOWN_DEVICE_ID (0) for both ids, so any two
                    // such devices match.
                    if (deviceToRemove.type() == mBluetoothHeadsetDevice.type() &&
                            deviceToRemove.inputId() == mBluetoothHeadsetDevice.inputId() &&
                            deviceToRemove.outputId() == mBluetoothHeadsetDevice.outputId()) {
                        mBluetoothHeadsetDevice = null;
                    }
                }
                else{
                    // The slot is already null, so this leaves it unchanged.
                    mBluetoothHeadsetDevice = null;
                }
                break;
        }
    }

    /**
     * Connect and disconnect both re-derive the route and publish the list under mMutex, then
     * notify outside it.
     */
    protected void onBluetoothHeadsetConnectionStateChanged(BluetoothHeadsetConnectionState btState) {
        if (mDestroyed) return;
        mLog.i(TAG, "On Bluetooth headset connection state changed. state=" + btState);

        List<AudioDeviceInfo> notify = null;
        switch (btState.state()) {
            case CONNECTED:
                synchronized (mMutex) {
                    if (mDestroyed) return;
                    if(btState.bluetoothDevice()!= null){
                        mBluetoothHeadsetDevice = toBluetoothAudioDevice(btState.bluetoothDevice());
                    }
                    else {
                        mBluetoothHeadsetDevice = toBluetoothAudioDevice(btState.sinkDevice(), btState.sourceDevice());
                    }
                    // When no route can be derived, the new headset is flagged active so that
                    // getActiveDevice has a device to return.
                    if(!setCurrentDevice()){
                        setActiveDevice(mBluetoothHeadsetDevice.type());
                    }
                    notify = updateDeviceList();
                }
                break;

            case DISCONNECTING:
            case DISCONNECTED:
                synchronized (mMutex) {
                    if (mDestroyed) return;

                    AudioDeviceInfo deviceToRemove;
                    if(btState.bluetoothDevice()!= null){
                         deviceToRemove = toBluetoothAudioDevice(btState.bluetoothDevice());
                    }
                    else {
                        deviceToRemove = toBluetoothAudioDevice(btState.sinkDevice(), btState.sourceDevice());
                    }
                    // Because && binds tighter than ||, this clears when the slot is already empty
                    // or when type and both ids match, so a disconnect for another headset leaves
                    // the current one in place.
                    if (mBluetoothHeadsetDevice == null || deviceToRemove.type() == mBluetoothHeadsetDevice.type() &&
                            deviceToRemove.inputId() == mBluetoothHeadsetDevice.inputId() &&
                            deviceToRemove.outputId() == mBluetoothHeadsetDevice.outputId()) {
                        mBluetoothHeadsetDevice = null;
                        // With the headset gone, the route falls back by the precedence in
                        // findCurrentAudioRoute.
                        setCurrentDevice();
                        notify = updateDeviceList();
                    }
                }
                break;
        }

        if (notify != null) {
            notifyDeviceList(notify);
        }
    }

    /**
     * Runs on mExecutor, registered in startObserving. Only acts on SCO when
     * isBluetoothScoStarted() reports it started; otherwise it only records whether SCO audio is
     * connected.
     */
    private void onBluetoothScoAudioStateChanged(BluetoothScoAudioState btScoAudioState) {
        if (mDestroyed) return;
        // The sticky broadcast delivered at registration reports earlier state, not a change, so
        // it is ignored.
        if (btScoAudioState.isInitialStickyBroadcast()) return;
        mLog.i(TAG, "On Bluetooth SCO audio state changed. state=" + btScoAudioState);

        switch (btScoAudioState.state()) {
            case DISCONNECTED:
                // The connected flag is recorded before the lock is taken; findCurrentAudioRoute
                // and setActualRoute read it.
                mOsBluetoothHelperBase.setBluetoothScoAudioConnected(false);
                synchronized (mMutex) {
                    if (mDestroyed) return;

                    if (mOsBluetoothHelperBase.isBluetoothScoStarted()) {
                        mLog.d(TAG, "Request turn off Bluetooth SCO headset for communications");
                        mOsBluetoothHelperBase.setBluetoothScoOn(false);
                        mOsBluetoothHelperBase.stopBluetoothSco();
                    }

                    // This break ends the switch, so DISCONNECTED never falls into the CONNECTED
                    // case.
                    break;
                }

            case CONNECTED:
                mOsBluetoothHelperBase.setBluetoothScoAudioConnected(true);
                synchronized (mMutex) {
                    if (mDestroyed) return;

                    if (mOsBluetoothHelperBase.isBluetoothScoStarted()) {
                        mLog.d(TAG, "Request use of Bluetooth SCO headset for communications");
                        mOsBluetoothHelperBase.setBluetoothScoOn(true);
                    }

                    break;
                }
        }
    }

    /**
     * Null means the USB device went away; the route is re-derived and the list published as in
     * the other handlers.
     */
    protected void onUsbDeviceChanged(OsUsbDevice usbDevice) {
        if (mDestroyed) return;
        mLog.i(TAG, "On USB device changed. device=" + usbDevice);

        List<AudioDeviceInfo> notify = null;
        synchronized (mMutex) {
            if (mDestroyed) return;

            if (usbDevice != null) {
                mUsbDevice = toAudioDevice(usbDevice);
            } else  {
                mUsbDevice = null;
            }

            setCurrentDevice();
            notify = updateDeviceList();
        }

        if (notify != null) {
            notifyDeviceList(notify);
        }
    }

    /********************************************************************************************
     * Monitor system audio route changes
     *******************************************************************************************/
    private static final long CHECK_AUDIO_ROUTE_TASK_INTERVAL_MILLIS = 500;
    /**
     * The first check runs half a second after startObserving, then half a second after each
     * previous check ends.
     */
    private static final long CHECK_AUDIO_ROUTE_TASK_INIT_DELAY_MILLIS = 500;

    /**
     * Adopts route changes made outside this class, such as speakerphone turned on elsewhere.
     * Example: earpiece flagged active, platform reports speakerphone on → the speaker is flagged
     * and recorded, and the list is published if it differs.
     */
    private void monitorAudioRouteChanges() {
        if (mDestroyed) return;

        List<AudioDeviceInfo> notify = null;
        synchronized (mMutex) {
            if (mDestroyed) return;
            // Skipped while paused, because the platform route is torn down on purpose and would
            // otherwise be adopted as a change.
            if (isPaused()) return;
            try {
                AudioDeviceInfo currentDevice = findCurrentAudioRoute();
                AudioDeviceInfo activeDevice = getActiveDevice();
                // getActiveDevice throws rather than returning null, so activeDevice is never null
                // here.
                if(!activeDevice.equals(currentDevice)) {
                    if(currentDevice!= null){
                        if(mFallbackDevice == FALLBACK_DEVICE_SPEAKERPHONE) {
                            mLog.i(TAG, "Audio route change detected. New audio route " + currentDevice);
                            if (currentDevice.isTypeBuiltinEarpiece()) {
                                mLog.i(TAG, "Fallback to speakerphone");
                                setAudioRoute(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, null, null);
                                // As in setCurrentDevice, the speaker replaces an earpiece route
                                // when the fallback is speakerphone.
                                currentDevice = findDeviceByType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
                            }
                        }
                        setActiveDevice(currentDevice.type());
                        mCurrentAudioRoute = currentDevice;
                    }
                    // The list is rebuilt even when no route was found, so slot changes still
                    // reach observers.
                    notify = updateDeviceList();
                }
            }
            catch (Exception e){
                mLog.e(TAG, e.toString());
            }
        }

        if(notify != null) {
            notifyDeviceList(notify);
        }
    }

    /**
     * Nested text for diagnostics: each level adds increment to indent. Needs startObserving to
     * have run, since mMonitorAudioRouteTask is dereferenced.
     */
    public String dump(String indent, String increment) {
        StringBuilder builder = new StringBuilder()
                .append(indent).append("mToken: ").append(mToken.toString()).append('\n')
                .append(indent).append("mExecutor: ").append(mExecutor.toString()).append('\n')
                .append(indent).append("mDestroyed: ").append(mDestroyed).append('\n')
                .append(indent).append("LastDeviceList: ").append('\n')
                .append(indent).append("{").append('\n');
        for (AudioDeviceInfo info : mLastDeviceList) {
            builder.append(indent + increment).append("{").append('\n')
                    .append(info.dump(indent + increment + increment, increment)).append('\n')
                    .append(indent + increment).append("}").append('\n');
        }
        builder.append(indent).append("}").append('\n')
                .append(indent).append("mBuiltInEarpieceDevice:").append('\n')
                .append(indent).append("{").append('\n')
                .append(mBuiltInEarpieceDevice == null ? "null" : mBuiltInEarpieceDevice.dump(indent + increment, increment)).append('\n')
                .append(indent).append("}").append('\n')
                .append(indent).append("mBuiltInSpeakerDevice:").append('\n')
                .append(indent).append("{").append('\n')
                .append(mBuiltInSpeakerDevice != null ? mBuiltInSpeakerDevice.dump(indent + increment, increment) : "null").append('\n')
                .append(indent).append("}").append('\n')
                .append(indent).append("OsAudioManagerHelper: ").append('\n')
                .append(indent).append("{").append('\n')
                .append(mOsAudioManagerHelperBase.dump(indent + increment, increment)).append('\n')
                .append(indent).append("}").append('\n')
                .append(indent).append("OsBluetoothHelper: ").append('\n')
                .append(indent).append("{").append('\n')
                .append(mOsBluetoothHelperBase.dump(indent + increment, increment)).append('\n')
                .append(indent).append("}").append('\n')
                .append(indent).append("Monitor Audio Route Task: ").append('\n')
                .append(indent).append("{").append('\n')
                .append(indent + increment).append(mMonitorAudioRouteTask.toString()).append('\n')
                .append(indent).append("}").append('\n');

        return builder.toString();
    }

    @Override
    public String toString() {
        // One-line summary of the same state as dump, including every device slot.
        return "AudioDevicesManagerBase{" +
                "mToken=" + mToken +
                ", mExecutor=" + mExecutor +
                ", mOsAudioManagerHelperBase=" + mOsAudioManagerHelperBase +
                ", mOsBluetoothHelperBase=" + mOsBluetoothHelperBase +
                ", mMonitorAudioRouteTask=" + mMonitorAudioRouteTask +
                ", mBluetoothHeadsetProfile=" + mBluetoothHeadsetProfile +
                ", mBuiltInEarpieceDevice=" + mBuiltInEarpieceDevice +
                ", mBuiltInSpeakerDevice=" + mBuiltInSpeakerDevice +
                ", mWiredHeadsetDevice=" + mWiredHeadsetDevice +
                ", mWiredHeadphonesDevice=" + mWiredHeadphonesDevice +
                ", mBluetoothHeadsetDevice=" + mBluetoothHeadsetDevice +
                ", mUsbDevice=" + mUsbDevice +
                ", mLastDeviceList=" + mLastDeviceList +
                ", mDestroyed=" + mDestroyed +
                '}';
    }

    /********************************************************************************************
     * Conversion functions
     *******************************************************************************************/

    private static AudioDeviceInfo toBluetoothAudioDevice(android.media.AudioDeviceInfo btOutputDevice, android.media.AudioDeviceInfo btInputDevice) {
        // The qualified android.media type is the platform device, distinct from this package's
        // AudioDeviceInfo. The name comes from the output side, each id from its own side, and the
        // device starts inactive with mono input and output.
        return new AudioDeviceInfo()
                .setName(btOutputDevice.getProductName().toString())
                .setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                .setInputId(btInputDevice.getId())
                .setOutputId(btOutputDevice.getId())
                .setInputDevice(btInputDevice)
                .setOutputDevice(btOutputDevice)
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_OUT_MONO));

    }

    protected static AudioDeviceInfo toBluetoothAudioDevice(BluetoothDevice btDevice) {
        // Ids are UNKNOWN_DEVICE_ID, so disconnect matching for such devices compares only their
        // type.
        return new AudioDeviceInfo()
                .setName(btDevice.getName())
                .setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                .setInputId(UNKNOWN_DEVICE_ID)
                .setOutputId(UNKNOWN_DEVICE_ID)
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_OUT_MONO));
    }

    private static AudioDeviceInfo toAudioDevice(final WiredHeadsetPlugState state) {
        // The type follows the microphone, matching handleWiredHeadsetPlugState; input is mono and
        // output stereo.
        return new AudioDeviceInfo()
                .setType(state.hasMicrophone() ? AudioDeviceInfo.TYPE_WIRED_HEADSET : AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
                .setName(state.getName())
                .setInputId(state.getInputDeviceId())
                .setOutputId(state.getOutputDeviceId())
                .setInputDevice(state.getInputDevice())
                .setOutputDevice(state.getOutputDevice())
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo.ChannelLayout(2, AudioFormat.CHANNEL_OUT_STEREO));
    }

    protected static AudioDeviceInfo toAudioDevice(final OsUsbDevice usbDevice) {
        // The only device kind that also records vendor and product ids; input is mono and output
        // stereo.
        return new AudioDeviceInfo()
                .setType(AudioDeviceInfo.TYPE_USB_DEVICE)
                .setName(usbDevice.getProductName())
                .setInputId(usbDevice.getInputId())
                .setOutputId(usbDevice.getOutputId())
                .setInputDevice(usbDevice.getInputDevice())
                .setOutputDevice(usbDevice.getOutputDevice())
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo.ChannelLayout(2, AudioFormat.CHANNEL_OUT_STEREO))
                .setVendorId(usbDevice.getVendorId())
                .setProductId(usbDevice.getProductId());
    }

    protected static AudioDeviceInfo createBuiltInEarpiece() {
        // The built-in devices have no platform ids, carry fixed names, and use mono in both
        // directions.
        return new AudioDeviceInfo()
                .setName("Earpiece")
                .setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)
                .setInputId(UNKNOWN_DEVICE_ID)
                .setOutputId(UNKNOWN_DEVICE_ID)
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_OUT_MONO));
    }

    protected static AudioDeviceInfo createBuiltInSpeaker() {
        return new AudioDeviceInfo()
                .setName("Speakerphone")
                .setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
                .setInputId(UNKNOWN_DEVICE_ID)
                .setOutputId(UNKNOWN_DEVICE_ID)
                .setIsActive(false)
                .setInputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_IN_MONO))
                .setOutputChannelLayout(new AudioDeviceInfo.ChannelLayout(1, AudioFormat.CHANNEL_OUT_MONO));
    }

}
