/*
 * Tracks Bluetooth SCO audio devices through AudioManager and reports a headset as connected once
 * it has seen both an SCO input (source) and an SCO output (sink). getBluetoothDevice checks the
 * current device list on demand. observeBluetoothHeadsetConnectionState registers a
 * BluetoothAudioDeviceCallback that pairs devices as the system adds or removes them and posts
 * each resulting state to the caller's executor. Both paths write the inherited
 * mHeadsetConnectionState, which dump reports. stopObserve releases the base class registrations
 * for an owner, then stops and unregisters the current callback.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class OsBluetoothHelper extends OsBluetoothHelperBase {

    private static final String TAG = "OsBluetoothHelper";
    /**
     * Holds at most one callback for the whole helper, not one per owner.
     */
    private BluetoothAudioDeviceCallback mAudioDeviceCallback = null;

    public OsBluetoothHelper(Context context, ExecutorService executor, NLog log) {
        super(context, executor, log);
        mLog.i(TAG, "Creating Bluetooth Helper");
    }

    /**
     * Scans all current audio devices for an SCO source and sink. As soon as both have been seen,
     * it caches the pair as a new state in mHeadsetConnectionState and returns it. It returns null
     * when no complete pair exists, and in that case leaves any earlier cached state in place.
     */
    public BluetoothHeadsetConnectionState getBluetoothDevice() {
        AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        AudioDeviceInfo sourceDevice = null;
        AudioDeviceInfo sinkDevice = null;

        for (AudioDeviceInfo deviceInfo : devices) {
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                if (deviceInfo.isSource()) {
                    sourceDevice = deviceInfo;
                }
                if (deviceInfo.isSink()) {
                    sinkDevice = deviceInfo;
                }
                // The source and sink can come from different entries, so this check fires on
                // whichever of the two is found second; for a list [sink, source] it returns at
                // the second element.
                if (sourceDevice != null && sinkDevice != null) {
                    // Passes CONNECTED then DISCONNECTED, the reverse order of the removal case in
                    // the callback.
                    mHeadsetConnectionState = new BluetoothHeadsetConnectionState(
                            sinkDevice, sourceDevice, BluetoothHeadsetConnectionState.State.CONNECTED,
                            BluetoothHeadsetConnectionState.State.DISCONNECTED);
                    return mHeadsetConnectionState;
                }
            }
        }
        return null;
    }

    /**
     * Unsupported adapters register nothing. Each call replaces the stored callback, and the
     * earlier one is stopped and unregistered first.
     */
    public void observeBluetoothHeadsetConnectionState(Object owner, final Observer<
            BluetoothHeadsetConnectionState> observer, ExecutorService executor) {
        java.util.Objects.requireNonNull(owner);
        java.util.Objects.requireNonNull(observer);
        java.util.Objects.requireNonNull(executor);

        if (!isSupported()) {
            return;
        }
        if (mAudioDeviceCallback != null) {
            mAudioDeviceCallback.stop();
            mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
        }
        mAudioDeviceCallback = new BluetoothAudioDeviceCallback(observer, executor);
        // With a null handler, callbacks run on the main looper's thread. AudioManager also calls
        // onAudioDevicesAdded for devices already connected at registration, so the observer can
        // receive a connected state right away.
        mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, null);
    }

    public synchronized void stopObserve(Object owner) {
        java.util.Objects.requireNonNull(owner);
        // The base class unregisters the owner's broadcast listeners before its own support check,
        // so they are released even on devices without Bluetooth.
        super.stopObserve(owner);
        if (!isSupported()) {
            return;
        }
        if (mAudioDeviceCallback != null) {
            mAudioDeviceCallback.stop();
            mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
        }
    }

    @Override
    public String dump(String indent, String indentOffset) {
        return super.dump(indent, indentOffset);
    }

    /**
     * The device fields survive between callbacks, so a source added in one callback and a sink
     * added in a later one still form a connected pair.
     */
    private class BluetoothAudioDeviceCallback extends AudioDeviceCallback {

        Observer<BluetoothHeadsetConnectionState> mObserver;
        private Executor mExecutor;
        AudioDeviceInfo mSinkDevice = null;
        AudioDeviceInfo mSourceDevice = null;
        AudioDeviceInfo mRemovedSinkDevice = null;
        AudioDeviceInfo mRemovedSourceDevice = null;
        /**
         * Set by stop(). It only blocks dispatch to the observer; mHeadsetConnectionState is still
         * updated after stopping.
         */
        private boolean mStopped;

        BluetoothAudioDeviceCallback(Observer<BluetoothHeadsetConnectionState> observer,
                                     Executor executor) {
            mObserver = observer;
            mExecutor = executor;
            mStopped = false;
        }

        public void stop() {
            mStopped = true;
        }

        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            for (AudioDeviceInfo tmp : addedDevices) {
                if (tmp.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    if (tmp.isSource()) {
                        mSourceDevice = tmp;
                    }
                    if (tmp.isSink()) {
                        mSinkDevice = tmp;
                    }
                    // Once both fields are set they stay set until a full removal, so every later
                    // SCO addition sends the observer another connected state.
                    if (mSourceDevice != null && mSinkDevice != null) {
                        mHeadsetConnectionState = new BluetoothHeadsetConnectionState(
                                mSinkDevice, mSourceDevice, BluetoothHeadsetConnectionState.State.CONNECTED,
                                BluetoothHeadsetConnectionState.State.DISCONNECTED);
                        // Copied into a local so the queued task delivers this exact state even if
                        // mHeadsetConnectionState changes before the executor runs it.
                        final BluetoothHeadsetConnectionState state = mHeadsetConnectionState;
                        Runnable runnable = () -> mObserver.onEvent(state);
                        if (!mStopped) {
                            mExecutor.execute(Task.create(TAG + ": onAudioDevicesAdded", runnable));
                        }
                    }
                }
            }
        }

        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            for (AudioDeviceInfo tmp : removedDevices) {
                if (tmp.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    if (tmp.isSource()) {
                        mRemovedSourceDevice = tmp;
                    }
                    if (tmp.isSink()) {
                        mRemovedSinkDevice = tmp;
                    }
                    // As with additions, a change is reported only after both a removed source and
                    // a removed sink have been seen, possibly across separate callbacks.
                    if (mRemovedSourceDevice != null && mRemovedSinkDevice != null) {
                        mHeadsetConnectionState = new BluetoothHeadsetConnectionState(
                                mRemovedSinkDevice, mRemovedSourceDevice, BluetoothHeadsetConnectionState.State.DISCONNECTED,
                                BluetoothHeadsetConnectionState.State.CONNECTED);
                        // All four fields are reset, so the next connection and the next
                        // disconnection each need a fresh source and sink pair.
                        mSinkDevice = null;
                        mSourceDevice = null;
                        mRemovedSinkDevice = null;
                        mRemovedSourceDevice = null;
                        final BluetoothHeadsetConnectionState state = mHeadsetConnectionState;
                        Runnable runnable = () -> mObserver.onEvent(state);
                        if (!mStopped) {
                            mExecutor.execute(Task.create(TAG + ": onAudioDevicesRemoved", runnable));
                        }
                    }
                }
            }
        }
    }
}
