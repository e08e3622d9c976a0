/*
 * Bridges native code to Android audio services. The constructor picks a device manager and
 * helpers by API level, plus mode and stream-volume managers, and all of them share one
 * three-thread scheduled executor and one logger whose messages go to native code. Every manager
 * is registered under the same token, and each change callback is turned into a call to one of the
 * native* methods. Native code drives the instance through start/stop, pause/resume, routing, mode
 * and volume calls, and destroy unregisters the observers and shuts the executor down.
 */
package com.zalsalin.voice.devicemanagement;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelperPreApi23;
import com.zalsalin.voice.devicemanagement.common.OsBluetoothHelper;
import com.zalsalin.voice.devicemanagement.common.OsBluetoothHelperPreApi23;
import com.zalsalin.voice.devicemanagement.common.OsPermissionHelper;
import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;
import com.zalsalin.voice.devicemanagement.devices.AudioDevicesManagerApi23To30;
import com.zalsalin.voice.devicemanagement.devices.AudioDevicesManagerInterface;
import com.zalsalin.voice.devicemanagement.devices.AudioDevicesManagerPreApi23;
import com.zalsalin.voice.devicemanagement.devices.AudioRouteDirection;
import com.zalsalin.voice.devicemanagement.mode.AudioMode;
import com.zalsalin.voice.devicemanagement.mode.AudioModeManager;
import com.zalsalin.voice.devicemanagement.volume.AudioStreamVolume;
import com.zalsalin.voice.devicemanagement.volume.AudioStreamVolumeManager;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DeviceManagerSupport {
  private static final String TAG = "DeviceManagerSupport";
  /**
   * Size of the single pool passed to every manager and Bluetooth helper, so all their scheduled
   * work shares these threads.
   */
  private static final int EXECUTORS_NUMBER_OF_THREADS = 3;

  private final Context mContext;
  private final long mNativeHandle;
  private final AudioDevicesManagerInterface mSupportAudioManager;
  private final AudioModeManager mAudioModeManager;
  private final AudioStreamVolumeManager mAudioStreamVolumeManager;
  private final NLog mLog;
  private final OsPermissionHelper mOsPermissionHelper;

  /**
   * Identity key for this instance's observers: the same object is passed to each addObserver and
   * later to removeObserver in destroy.
   */
  private final Object mToken = new Object();
  private final ScheduledExecutorService mExecutor;
  /**
   * Written in synchronized destroy and read in synchronized onLog, so once it is true no further
   * message reaches nativeOnLog.
   */
  private boolean mDestroyed;

  /**
   * needFallback and extraFlags are passed unchanged to the device manager; if any step fails, the
   * partly built instance is torn down and the exception is rethrown.
   */
  public DeviceManagerSupport(Context context, long nativeHandle, boolean needFallback, int extraFlags) throws Exception {
    mContext = Objects.requireNonNull(context);
    mNativeHandle = nativeHandle;
    mDestroyed = false;

    // The logger is created before anything else so that construction itself can log; its output
    // goes through onLog, which forwards while mDestroyed is false.
    mLog = new NLog(this::onLog);
    mLog.i(TAG, "Creating DeviceManagerSupport ...");

    try {
      mOsPermissionHelper = new OsPermissionHelper(context);
      mExecutor = Executors.newScheduledThreadPool(EXECUTORS_NUMBER_OF_THREADS);

      // Below API 23 (M) the PreApi23 helpers are used; API 23 and above, including 31+ (S), use
      // the Api23To30 manager with the standard helpers.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        mSupportAudioManager = new AudioDevicesManagerPreApi23(
                context,
                mLog,
                new OsAudioManagerHelperPreApi23(context, mLog),
                new OsBluetoothHelperPreApi23(context, mExecutor, mLog),
                needFallback,
                extraFlags,
                mExecutor
        );
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        mSupportAudioManager = new AudioDevicesManagerApi23To30(
                context,
                mLog,
                new OsAudioManagerHelper(context, mLog),
                new OsBluetoothHelper(context, mExecutor, mLog),
                needFallback,
                extraFlags,
                mExecutor
        );
      } else {
        // API 31+ currently uses the same helpers as API 23-30
        mSupportAudioManager = new AudioDevicesManagerApi23To30(
                context,
                mLog,
                new OsAudioManagerHelper(context, mLog),
                new OsBluetoothHelper(context, mExecutor, mLog),
                needFallback,
                extraFlags,
                mExecutor
        );
      }
      // Observers are registered during construction, before start is called; device list changes
      // reach native code through onAudioDeviceListChanged.
      mSupportAudioManager.addObserver(mToken, this::onAudioDeviceListChanged);

      mAudioModeManager = new AudioModeManager(context, mLog, mExecutor);
      mAudioModeManager.addObserver(mToken, this::onAudioModeChanged);

      mAudioStreamVolumeManager = new AudioStreamVolumeManager(context, mLog, context.getContentResolver(), mExecutor);
      mAudioStreamVolumeManager.addObserver(mToken, this::onAudioStreamVolumeChanged);

    } catch (Exception e) {
      // Fields not yet assigned are still null when destroy runs here, which is why destroy
      // null-checks each one before using it.
      destroy();
      throw e;
    }
  }

  /**
   * Only the device manager is started and stopped; mode and volume observers stay registered from
   * construction until destroy.
   */
  public void start() {
    mLog.i(TAG, "Start observing");
    mSupportAudioManager.startObserving();
  }

  public void stop() {
    mLog.i(TAG, "Stop observing");
    mSupportAudioManager.stopObserving();
  }

  public void pause(int direction) {
    // An id with no matching direction gives null; the call then only logs a warning listing the
    // allowed values and pauses nothing.
    AudioRouteDirection dir = AudioRouteDirection.findById(direction);
    if (dir == null) {
      mLog.w(TAG, "direction argument is invalid. Undefined value: ("
              + direction + "). Allowed values: " + Arrays.toString(AudioRouteDirection.values()));
      return;
    }
    mLog.i(TAG, "Pausing audio route " + dir.toString());
    mSupportAudioManager.pauseAudio(dir);
  }

  public void resume(int direction) {
    // Same validation as pause: an unknown id is logged and ignored.
    AudioRouteDirection dir = AudioRouteDirection.findById(direction);
    if (dir == null) {
      mLog.w(TAG, "direction argument is invalid. Undefined value: ("
              + direction + "). Allowed values: " + Arrays.toString(AudioRouteDirection.values()));
      return;
    }
    mLog.i(TAG, "Resume audio route " + dir.toString());
    mSupportAudioManager.resumeAudio(dir);
  }

  /**
   * Observers are removed before each manager is destroyed, and the shared executor is shut down
   * last with shutdownNow, which interrupts running tasks and drops queued ones.
   */
  public synchronized void destroy() {
    mLog.i(TAG, "Destroying...");

    if (mSupportAudioManager != null) {
      mSupportAudioManager.removeObserver(mToken);
      mSupportAudioManager.destroy();
    }

    if (mAudioModeManager != null) {
      mAudioModeManager.removeObserver(mToken);
    }

    if (mAudioStreamVolumeManager != null) {
      mAudioStreamVolumeManager.removeObserver(mToken);
      mAudioStreamVolumeManager.destroy();
    }

    if (mExecutor != null) {
      mExecutor.shutdownNow();
    }
    // Set after the "Destroying..." log and the cleanup steps, so messages logged during teardown
    // are still forwarded to native code.
    mDestroyed = true;
  }

  public native void nativeOnAudioDeviceListChanged(AudioDeviceInfo[] devices);

  private void onAudioDeviceListChanged(List<AudioDeviceInfo> devices) {
    // The list is copied into an array sized to match, because the native method takes an array.
    AudioDeviceInfo[] devicesArray = devices.toArray(new AudioDeviceInfo[devices.size()]);
    mLog.i(TAG, "Call from Java: nativeOnAudioDeviceListChanged(devices=" + Arrays.toString(devicesArray) + ")");
    nativeOnAudioDeviceListChanged(devicesArray);
  }

  public native void nativeOnModeChanged(int mode);

  private void onAudioModeChanged(AudioMode audioMode) {
    mLog.i(TAG, "Call from Java: nativeOnModeChanged(mode=" + audioMode + ")");
    // The numeric id sent here is the same id space that setMode resolves through
    // AudioMode.findById and getMode returns.
    nativeOnModeChanged(audioMode.getId());
  }

  public native void nativeOnAudioStreamVolumeChanged(float volume, int streamType);

  private void onAudioStreamVolumeChanged(AudioStreamVolume audioStreamVolume) {
    mLog.i(TAG, "Call from Java: nativeOnAudioStreamVolumeChanged(" + audioStreamVolume + ")");
    nativeOnAudioStreamVolumeChanged(audioStreamVolume.getVolume(), audioStreamVolume.getStreamType());
  }

  public native void nativeOnBeforeAudioRouteChanged();

  public native void nativeOnAfterAudioRouteChanged();

  public native void nativeOnLog(int loglevel, String tagName, String msg);

  /**
   * Synchronized with destroy, so a message cannot be forwarded while destroy runs or after it
   * finishes; an exception from the native call is written to the Android log with the same tag
   * and message.
   */
  public synchronized void onLog(int loglevel, String tagName, String msg) {
    try {
      if (!mDestroyed) {
        nativeOnLog(loglevel, tagName, msg);
      }
    } catch (Exception e) {
      // Fall back to the Android log if the native call fails
      Log.e(tagName, msg, e);
    }
  }

  public String[] hasAllDeclaredPermissions() {
    return mOsPermissionHelper.hasAllDeclaredPermissions();
  }

  public boolean hasRecordPermission() { return mOsPermissionHelper.hasRecordPermission(); }

  /**
   * Returns a new array built from the manager's current device list.
   */
  public AudioDeviceInfo[] getAudioDevices() {
    final List<AudioDeviceInfo> devices = mSupportAudioManager.getDevices();
    return devices.toArray(new AudioDeviceInfo[devices.size()]);
  }

  /**
   * The native before/after hooks are handed to the manager as callbacks, and the manager's int
   * result is returned unchanged.
   */
  public int setAudioRoute(int deviceId) {
    return mSupportAudioManager.setAudioRoute(deviceId, this::nativeOnBeforeAudioRouteChanged, this::nativeOnAfterAudioRouteChanged);
  }

  public boolean setFallbackDevice(int deviceId) {
    return mSupportAudioManager.setFallbackDevice(deviceId);
  }

  public int getFallbackDevice() {
    return mSupportAudioManager.getFallbackDevice();
  }

  public int getMode() {
    return mAudioModeManager.getMode().getId();
  }

  /**
   * An unknown id logs a warning and returns false without changing the mode; otherwise the result
   * of the manager's setMode is returned.
   */
  public boolean setMode(int nativeModeId) {
    final AudioMode audioMode = AudioMode.findById(nativeModeId);
    if (audioMode == null) {
      mLog.w(TAG, "modeId argument is invalid. Undefined value: ("
              + nativeModeId + "). Allowed values: " + Arrays.toString(AudioMode.values()));
      return false;
    }
    return mAudioModeManager.setMode(audioMode);
  }

  /**
   * Returns only the volume part of the manager's AudioStreamVolume for the given stream type.
   */
  public float getAudioStreamVolume(int streamType) {
    return mAudioStreamVolumeManager.getAudioStreamVolume(streamType).getVolume();
  }

  /**
   * Increments and decrements are forwarded per stream type to the volume manager.
   */
  public void incAudioStreamVolumeObserverCount(int streamType) {
    mAudioStreamVolumeManager.incObserverCount(streamType);
  }

  public void decAudioStreamVolumeObserverCount(int streamType) {
    mAudioStreamVolumeManager.decObserverCount(streamType);
  }

  /**
   * Each top-level line starts with indent and nested entries with indent + step; for example,
   * indent "" and step "  " print device and feature entries indented by two spaces.
   */
  public String dump(final String indent, final String step) {
    final StringBuilder sb = new StringBuilder();
    final List<AudioDeviceInfo> devices = mSupportAudioManager.getDevices();
    PackageManager packageManager = mContext.getPackageManager();
    sb.append(indent).append("Mode: ").append(mAudioModeManager.getMode()).append('\n');
    sb.append(indent).append("Volume for STREAM_MUSIC: ").append(mAudioStreamVolumeManager.getAudioStreamVolume(AudioManager.STREAM_MUSIC).getVolume()).append('\n');
    sb.append(indent).append("Volume for STREAM_VOICE_CALL: ").append(mAudioStreamVolumeManager.getAudioStreamVolume(AudioManager.STREAM_VOICE_CALL).getVolume()).append('\n');
    sb.append(indent).append("Volume for STREAM_SYSTEM: ").append(mAudioStreamVolumeManager.getAudioStreamVolume(AudioManager.STREAM_SYSTEM).getVolume()).append('\n');
    sb.append(indent).append("Volume for STREAM_RING: ").append(mAudioStreamVolumeManager.getAudioStreamVolume(AudioManager.STREAM_RING).getVolume()).append('\n');
    sb.append(indent).append("Volume for STREAM_ALARM: ").append(mAudioStreamVolumeManager.getAudioStreamVolume(AudioManager.STREAM_ALARM).getVolume()).append('\n');
    sb.append(indent).append("Devices: ").append('\n');
    sb.append(indent).append("{").append('\n');
    for (final AudioDeviceInfo deviceInfo : devices) {
      sb.append(deviceInfo.dump(indent + step, step)).append('\n');
    }
    sb.append(indent).append("}").append('\n');
    sb.append(indent).append("Device Features: ").append('\n');
    // With no package manager or no feature list, the "Device Features:" header is printed with no
    // entries under it.
    if (packageManager != null) {
      FeatureInfo[] featuresList = packageManager.getSystemAvailableFeatures();
      if (featuresList != null) {
        for (FeatureInfo f : featuresList) {
          sb.append(indent+step).append(f.name).append(": ").append(f.toString()).append("\n");
        }
      }
    }
    // The device manager's own dump is nested one step deeper, after all other sections.
    sb.append(indent).append("Audio Device Manager: ").append('\n').
            append(mSupportAudioManager.dump(indent + step, step)).
            append("\n");
    return sb.toString();
  }
}
