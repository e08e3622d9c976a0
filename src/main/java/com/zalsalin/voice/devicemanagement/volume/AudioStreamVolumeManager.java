/*
 * Watches every system setting and, on any change, rereads the volume of each stream currently
 * registered. Observers are told only about streams whose new snapshot differs from the last one
 * recorded, through the inherited notifyOnEvent. The constructor registers a content observer
 * whose callbacks hand the recheck to the supplied executor. incObserverCount and decObserverCount
 * reference-count streams in a map guarded by this instance's lock. A stream enters the map with a
 * baseline snapshot and leaves when its count drops to zero, and destroy unregisters the observer
 * and empties the map.
 */
package com.zalsalin.voice.devicemanagement.volume;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.provider.Settings;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.Observable;
import com.zalsalin.voice.devicemanagement.utils.Task;
import com.zalsalin.voice.devicemanagement.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

/** Tracks changes of a  stream volume. */
public class AudioStreamVolumeManager extends Observable<AudioStreamVolume>
{
  private static final String TAG = "StreamVolumeManager";

  /** Mutable state of an observed audio stream. */
  static final class StreamData
  {
    /**
     * Key of the stream in the map and the type passed to AudioManager on each recheck.
     */
    final int mStreamType;
    /**
     * Baseline that the next reading is compared against; it is replaced only when a reading
     * differs.
     */
    AudioStreamVolume mLastEvent = null;
    /**
     * Number of unmatched incObserverCount calls; the entry is removed when this reaches zero or
     * below.
     */
    int mObserverCount = 0;

    StreamData(int streamType) { mStreamType = streamType; }

    @Override
    public String toString() {
      return "StreamData{" +
              "mStreamType=" + mStreamType +
              ", mLastEvent=" + mLastEvent +
              ", mObserverCount=" + mObserverCount +
              "}";
    }
  }
  
  final class SystemSettingsContentObserver extends ContentObserver
  {
    public SystemSettingsContentObserver() {
      // With no Handler, onChange runs on whatever thread delivers the notification, which is why
      // the work is passed to mExecutor.
      super(null);
    }

    @Override
    public boolean deliverSelfNotifications() {
      return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean self) {
      super.onChange(self);
      asyncOnChange();
    }

    private void asyncOnChange()
    {
      Runnable run = () -> detectOnStreamVolumeChange();
      // Runs the recheck on mExecutor so that the audio queries and observer callbacks stay off
      // the notifying thread.
      mExecutor.execute(Task.create(TAG + "detectOnStreamVolumeChange", run));
    }
  }


  private final NLog mLog;
  private final ContentResolver mContentResolver;
  private final AudioManager mAudioManager;
  private final SystemSettingsContentObserver mSystemSettingsContentObserver;
  private final Executor mExecutor;
  private final Map<Integer, StreamData> mObservedStreams = new HashMap<>();

  /** Create new stream volume manager. */
  public AudioStreamVolumeManager(
          Context context,
          NLog log,
          ContentResolver contentResolver,
          Executor executor)
  {
    mLog = Objects.requireNonNull(log);
    mContentResolver = Objects.requireNonNull(contentResolver);
    mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    mExecutor = Objects.requireNonNull(executor);
    mSystemSettingsContentObserver = new SystemSettingsContentObserver();

    mLog.i(TAG, "Start observing system settings changes");
    // Passing true also reports changes to descendant URIs, so any system setting change triggers
    // a recheck, not only volume ones.
    mContentResolver.registerContentObserver(
            Settings.System.CONTENT_URI, 
            true, 
            mSystemSettingsContentObserver);
  }

  /** Destroy this manager. */
  public void destroy() {
    synchronized (this) {
      mLog.i(TAG, "Destroying...");
      mLog.i(TAG, "Stop observing system settings changes");
      mContentResolver.unregisterContentObserver(mSystemSettingsContentObserver);
      // After clearing, later decObserverCount calls find nothing and do nothing, and a pending
      // recheck has no streams to report.
      mObservedStreams.clear();
    }
  }

  /**
   * Increment stream volume observation count.
   *
   * The stream will be observed for changes when count > 0.
   */
  public void incObserverCount(int streamType) {
    synchronized (this) {
      StreamData streamData = mObservedStreams.get(streamType);
      if (streamData == null) {
        mLog.i(TAG, "Start observing volume of " + AudioStreamVolume.streamTypeToString(streamType));
        streamData = new StreamData(streamType);
        // Taking a baseline now means the first settings change reports only a real difference,
        // not the initial value.
        streamData.mLastEvent = getAudioStreamVolume(streamType);
        mObservedStreams.put(streamType, streamData);
      }
      // Each call needs one matching decObserverCount; after two incs, the stream stays observed
      // until two decs.
      streamData.mObserverCount++;
      mLog.d(TAG, "Increased observer count. " +
              "Stream=" + AudioStreamVolume.streamTypeToString(streamType) + ". " +
              "Count=" + streamData.mObserverCount);
    }
  }

  /**
   * Decrement stream volume observation count.
   *
   * The stream will be observed for changes when count > 0.
   */
  public void decObserverCount(int streamType) {
    synchronized (this) {
      StreamData streamData = mObservedStreams.get(streamType);
      // An unknown or already removed stream is ignored, so extra decs cannot push a count below
      // zero.
      if (streamData != null) {
        streamData.mObserverCount--;
        mLog.d(TAG, "Decreased observer count. " +
                "Stream=" + AudioStreamVolume.streamTypeToString(streamType) + ". " +
                "Count=" + streamData.mObserverCount);
        if (streamData.mObserverCount > 0) {
          return;
        }
        mLog.i(TAG, "Stop observing volume of " + AudioStreamVolume.streamTypeToString(streamType));
        // Removal discards the baseline, and a later incObserverCount takes a fresh one.
        mObservedStreams.remove(streamType);
      }
    }
  }

  /** Current state of a stream. */
  public AudioStreamVolume getAudioStreamVolume(int streamType) {
    // Queries AudioManager on every call with no caching, so each call reflects the current level.
    return new AudioStreamVolume(
            mAudioManager.getStreamVolume(streamType),
            mAudioManager.getStreamMaxVolume(streamType),
            streamType);
  }

  // run in executor
  private void detectOnStreamVolumeChange() {
    List<AudioStreamVolume> changedEvents = Utils.emptyList();
    synchronized (this) {
      for (StreamData sd : mObservedStreams.values()) {
        AudioStreamVolume event = getAudioStreamVolume(sd.mStreamType);
        // A changed maximum also counts as a change, because equals compares all three fields.
        if (!event.equals(sd.mLastEvent)) {
          sd.mLastEvent = event;
          changedEvents.add(event);
        }
      }
    }
    // Observers are notified after the lock is released, so their code runs without holding this
    // manager's lock.
    Utils.forEach(changedEvents, event -> notifyOnEvent(event));
  }
}
