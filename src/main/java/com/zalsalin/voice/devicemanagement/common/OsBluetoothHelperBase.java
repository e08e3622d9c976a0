/*
 * Wraps the platform Bluetooth and audio services for one context: the adapter, the headset
 * profile proxy and the AudioManager, with SCO control, state queries and observer registration.
 * The constructor requests the headset proxy, which mProfileListener later stores in
 * mBluetoothHeadset. With headset permission, isBluetoothAudioConnected reads that proxy; without
 * it, the method returns a flag set through setBluetoothScoAudioConnected. startBluetoothSco and
 * stopBluetoothSco block the caller while polling that check. Observers are registered per owner,
 * through IntentReceivers for broadcasts and a shared BluetoothHeadsetProxy for the proxy, and
 * stopObserve releases them for that owner.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.zalsalin.voice.devicemanagement.NLog;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class OsBluetoothHelperBase {
    protected final NLog mLog;
    private static final String TAG = "OsBluetoothHelperBase";
    protected final Context mContext;
    protected final ExecutorService mExecutor;
    protected BluetoothManager mBluetoothManager;
    protected final BluetoothAdapter mBluetoothAdapter;
    protected final OsPermissionHelper mOsPermissionHelper;
    protected final AudioManager mAudioManager;
    /**
     * Last known headset connection state, written only by the subclasses and read by dump; null
     * until one has been produced.
     */
    protected BluetoothHeadsetConnectionState mHeadsetConnectionState;
    protected final IntentReceivers mIntentReceivers;
    protected BluetoothHeadsetProxy mBluetoothHeadsetProxy;
    protected BluetoothHeadset mBluetoothHeadset;
    /**
     * Volatile, so a value written on one thread is seen by readers on other threads.
     */
    private volatile boolean mBluetoothScoStarted = false;
    /**
     * Returned by isBluetoothAudioConnected when headset permission is missing; changed only
     * through setBluetoothScoAudioConnected.
     */
    private volatile boolean mIsBluetoothScoAudioConnected = false;

    public OsBluetoothHelperBase(Context context, ExecutorService executor, NLog log) {
        mContext = Objects.requireNonNull(context);
        mExecutor = Objects.requireNonNull(executor);
        mLog = Objects.requireNonNull(log);
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mOsPermissionHelper = new OsPermissionHelper(context);
        // Without an adapter, no proxy is requested and isSupported stays false, so every observe
        // method returns without registering anything.
        if (mBluetoothAdapter != null) {
            if (mOsPermissionHelper.hasBluetoothHeadsetPermission()) {
                // mProfileListener is a field initializer, so it already exists here even though
                // it is declared below the constructor. The proxy arrives asynchronously, so
                // mBluetoothHeadset stays null until onServiceConnected runs. The request is made
                // only here, at construction.
                mBluetoothAdapter.getProfileProxy(context, mProfileListener, BluetoothProfile.HEADSET);
            }
        } else {
            mLog.i(TAG, "Bluetooth is not supported");
        }
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mIntentReceivers = new IntentReceivers(context);
    }

    public boolean isSupported() {
        return (mBluetoothAdapter != null);
    }

    public boolean isEnabled() {
        return (isSupported() && mBluetoothAdapter.isEnabled());
    }

    public boolean isBluetoothScoOn() {
        return mAudioManager.isBluetoothScoOn();
    }

    public boolean isBluetoothScoAvailableOffCall() {
        return mAudioManager.isBluetoothScoAvailableOffCall();
    }

    public boolean isBluetoothScoStarted() {
        return mBluetoothScoStarted;
    }

    /**
     * Reads the SCO audio state broadcast supplied by IntentReceivers. A missing extra counts as
     * disconnected, and only CONNECTED or CONNECTING give true.
     */
    public boolean isBluetoothScoConnectedOrConnecting() {
        boolean result = false;
        Intent intent = mIntentReceivers.receive(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        switch (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED)) {
            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
            case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                result = true;
                break;
        }
        return result;
    }

    public void setBluetoothScoOn(boolean on) {
        mAudioManager.setBluetoothScoOn(on);
    }

    /**
     * Blocks the caller: after asking AudioManager to start SCO, it polls
     * isBluetoothAudioConnected every 100 ms on the calling thread.
     */
    public void startBluetoothSco() {
        if (!mBluetoothScoStarted) {
            mAudioManager.startBluetoothSco();
            mLog.i(TAG, "startBluetoothSco");
            // The flag is set before waiting, so a second call returns at once even if the link
            // never comes up, and stopBluetoothSco can still stop it.
            mBluetoothScoStarted = true;
            int count = 0;
            final long startTime = System.currentTimeMillis();

            while (!isBluetoothAudioConnected()) {
                mLog.i(TAG, "Wait for bluetooth SCO CONNECTED");
                try {
                    // An interrupt ends the wait and is kept on the thread.
                    Thread.sleep(100); //milliseconds
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
                count++;
                // The counter rises after each sleep, so the loop gives up after the 41st sleep,
                // about 4.1 seconds of sleeping plus the time spent in the checks.
                if (count > 40) {
                    mLog.i(TAG, "Error: Start Bluetooth SCO repeated more the 100 times and still doesn't change");
                    break;
                }
            }

            final long endTime = System.currentTimeMillis();
            mLog.i(TAG, "Start Bluetooth SCO takes = " + (endTime - startTime) + " miliseconds");
        }
    }

    public void stopBluetoothSco() {
        if (mBluetoothScoStarted) {
            mAudioManager.stopBluetoothSco();
            mLog.i(TAG, "stopBluetoothSco");
            int count = 0;
            // Cleared before waiting, so isBluetoothScoStarted already reads false while the link
            // is still going down.
            mBluetoothScoStarted = false;
            final long startTime = System.currentTimeMillis();

            while (isBluetoothAudioConnected()) {
                mLog.i(TAG, "Wait for bluetooth SCO DISCONNECTED");
                try {
                    Thread.sleep(100); //milliseconds
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
                count++;
                // Same limit as for starting: at most 41 sleeps of 100 ms each.
                if (count > 40) {
                    mLog.i(TAG, "Error: Stop Bluetooth SCO repeated more the 100 times and still doesn't change");
                    break;
                }
            }

            final long endTime = System.currentTimeMillis();
            mLog.i(TAG, "Stop Bluetooth SCO takes = " + (endTime - startTime) + " miliseconds");
        }
    }

    public void setBluetoothScoAudioConnected(boolean enabled) {
        mLog.i(TAG, "setBluetoothScoAudioConnected " + enabled);
        mIsBluetoothScoAudioConnected = enabled;
    }

    /**
     * With headset permission, the answer comes only from the proxy: true when any connected
     * headset device has audio connected, and false when none does or the proxy has not arrived
     * yet. Without that permission, it returns the stored flag.
     */
    @SuppressLint("MissingPermission")
    public boolean isBluetoothAudioConnected() {
        if (mOsPermissionHelper.hasBluetoothHeadsetPermission()) {
            if (mBluetoothHeadset != null) {
                List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();

                for (BluetoothDevice tmp : devices) {
                    if (mBluetoothHeadset.isAudioConnected(tmp)) {
                        return true;
                    }
                }
            } else {
                mLog.i(TAG, "Aquire Bluetooth Headset profile first");
            }
            return false;
        }
        return mIsBluetoothScoAudioConnected;
    }

    public void observeBluetoothHeadsetAudioState(Object owner, Observer<BluetoothHeadsetAudioState> observer, ExecutorService executor) {
        java.util.Objects.requireNonNull(owner);
        java.util.Objects.requireNonNull(observer);
        java.util.Objects.requireNonNull(executor);

        if (!isSupported()) {
            return;
        }
        // Broadcasts that fail to parse are dropped without notifying the observer, and the
        // sticky-broadcast flag is ignored for this state.
        IntentReceivers.OnIntentReceivedListener onIntentReceivedListener = (intent, isInitialStickyBroadcast) -> {
            BluetoothHeadsetAudioState state;
            try {
                state = BluetoothHeadsetAudioState.parse(intent);
            } catch (ParseException e) {
                return;
            }
            observer.onEvent(state);
        };
        // Registered under owner, so stopObserve(owner) removes it.
        mIntentReceivers.register(owner, BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED,
                onIntentReceivedListener, executor);
    }

    public void observeBluetoothScoAudioState(Object owner, Observer<BluetoothScoAudioState> observer, ExecutorService executor) {
        java.util.Objects.requireNonNull(owner);
        java.util.Objects.requireNonNull(observer);
        java.util.Objects.requireNonNull(executor);

        if (!isSupported()) {
            return;
        }
        IntentReceivers.OnIntentReceivedListener onIntentReceivedListener = ((intent, isInitialStickyBroadcast) -> {
            BluetoothScoAudioState state;
            try {
                // Unlike the headset audio state, this parse is told whether the intent is the
                // initial sticky broadcast.
                state = BluetoothScoAudioState.parse(intent, isInitialStickyBroadcast);
            } catch (ParseException e) {
                return;
            }
            observer.onEvent(state);
        });
        mIntentReceivers.register(owner, AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED, onIntentReceivedListener, executor);
    }

    public void observeBluetoothHeadsetProxy(Object owner, final Observer<BluetoothHeadset> observer, Executor executor) {
        java.util.Objects.requireNonNull(owner);
        java.util.Objects.requireNonNull(observer);
        java.util.Objects.requireNonNull(executor);

        if (!isSupported()) {
            return;
        }

        // One proxy is created on first use and shared by all owners. It runs on the helper's own
        // executor, while each observer is wrapped with the executor its caller passed.
        if (mBluetoothHeadsetProxy == null) {
            mBluetoothHeadsetProxy = new BluetoothHeadsetProxy(mContext, mExecutor);
        }

        AsyncObserver<BluetoothHeadset> asyncObserver = new AsyncObserver<>(
                "BluetoothHeadsetProxy",
                observer,
                executor
        );
        mBluetoothHeadsetProxy.addObserver(owner, asyncObserver);
    }

    /**
     * Removes the owner's broadcast listeners first, even on devices without Bluetooth support,
     * then removes its proxy observer if the proxy was ever created.
     */
    public synchronized void stopObserve(Object owner) {
        mIntentReceivers.unregister(owner);

        if (!isSupported()) {
            return;
        }

        if (mBluetoothAdapter != null) {
            if (mBluetoothHeadsetProxy != null) {
                mBluetoothHeadsetProxy.removeObserver(owner);
            }
        }
    }

    /**
     * Writes one line per value, each prefixed by indent. The connection state is dumped inside
     * braces with indent plus indentOffset; for indent "  " and indentOffset "  " it gets four
     * spaces. Calling isBluetoothAudioConnected here may log when the proxy is missing.
     */
    public String dump(String indent, String indentOffset) {
        StringBuilder builder = new StringBuilder();
        builder.append(indent).append("Is Bluetooth Sco On: ").append(isBluetoothScoOn()).append('\n');
        builder.append(indent).append("Is Bluetooth Sco Available Off Call: ").append(isBluetoothScoAvailableOffCall()).append('\n');
        builder.append(indent).append("Is Bluetooth Sco Started: ").append(isBluetoothScoStarted()).append('\n');
        builder.append(indent).append("Is Bluetooth supported: ").append(isSupported()).append('\n');
        builder.append(indent).append("Is Bluetooth enabled: ").append(isEnabled()).append('\n');
        builder.append(indent).append("BluetoothHeadset: ").append(mBluetoothHeadset == null ? "null" : mBluetoothHeadset.toString()).append('\n');
        builder.append(indent).append("Is Bluetooth Audio connected: ").append(isBluetoothAudioConnected()).append('\n');
        builder.append(indent).append("Bluetooth Headset Connection State: ").append('\n');
        builder.append(indent).append("{").append('\n');
        builder.append(mHeadsetConnectionState == null ? (indent + indentOffset) + "null" : mHeadsetConnectionState.dump(indent + indentOffset, indentOffset)).append('\n');
        builder.append(indent).append("}").append('\n');
        return builder.toString();
    }

    /**
     * Keeps mBluetoothHeadset in step with the headset profile service: set when the service
     * connects and cleared when it disconnects; other profiles are ignored.
     */
    private final BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @SuppressLint("MissingPermission")
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            }
        }

        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };
}
