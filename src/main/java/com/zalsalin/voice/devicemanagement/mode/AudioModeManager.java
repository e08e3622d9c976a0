package com.zalsalin.voice.devicemanagement.mode;

import android.content.Context;
import android.media.AudioManager;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.Observable;
import com.zalsalin.voice.devicemanagement.common.Observer;
import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Manage the Audio mode configuration
 */
public class AudioModeManager extends Observable<AudioMode> {

    // private statics
    private static final String TAG = "AudioModeManager";
    /**
     * Both values are already in milliseconds, so toMillis leaves them at 500.
     */
    private static final long CHECK_AUDIO_MODE_TASK_INIT_DELAY_MILLIS =
            TimeUnit.MILLISECONDS.toMillis(500);
    private static final long CHECK_AUDIO_MODE_TASK_INTERVAL_MILLIS =
            TimeUnit.MILLISECONDS.toMillis(500);

    // members
    private final AudioManager mAudioManager;
    private final NLog mLog;
    private final ScheduledExecutorService mExecutor;
    /**
     * Volatile because the scheduled monitor task and callers of setMode and start read and write
     * it from different threads.
     */
    private volatile AudioMode mLastAudioMode;
    private volatile Future<?> mMonitorModeChangesTask;

    /**
     * C'tor
     *
     * @param context  The Android context
     * @param log      Application's log object
     * @param executor Executor for TaskScheduling
     */
    public AudioModeManager(Context context, NLog log, ScheduledExecutorService executor) {
        mLog = Objects.requireNonNull(log);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mExecutor = Objects.requireNonNull(executor);
    }

    /**
     * Monitoring starts with the first observer; start is a no-op while a task is already
     * scheduled, so repeated adds never schedule twice.
     */
    @Override
    public synchronized void addObserver(Object owner, Observer<AudioMode> observer) {
        super.addObserver(owner, observer);
        start();
    }

    @Override
    public synchronized void removeObserver(Object owner) {
        super.removeObserver(owner);
        // Polling stops only when the last observer leaves, so the executor is not kept busy with
        // nobody to notify.
        if (!super.containsAnyObserver()) {
            stop();
        }
    }

    /**
     * Synchronized like addObserver and removeObserver, so it cannot race with them over the task
     * field.
     */
    @Override
    protected synchronized void removeAllObservers() {
        super.removeAllObservers();
        stop();
    }

    private void start() {
        if (mMonitorModeChangesTask == null) {
            // Taking the baseline before scheduling means the first poll reports only a change
            // made after monitoring began, not the mode already in place.
            mLastAudioMode = getMode();
            // Fixed delay means a slow getMode call pushes the next check back instead of letting
            // runs pile up; Task keeps an exception from cancelling later runs.
            mMonitorModeChangesTask = mExecutor.scheduleWithFixedDelay(
                    Task.create("AudioModeManager.monitorModeChanges()", this::monitorModeChanges),
                    CHECK_AUDIO_MODE_TASK_INIT_DELAY_MILLIS,
                    CHECK_AUDIO_MODE_TASK_INTERVAL_MILLIS,
                    TimeUnit.MILLISECONDS);
            mLog.i(TAG,
                   "Start monitoring system audio mode. interval=" +
                           CHECK_AUDIO_MODE_TASK_INTERVAL_MILLIS + "[ms]");
        }
    }

    private void stop() {
        // Read the field once into a local so the null check and cancel act on the same task even
        // if start replaces the field meanwhile.
        Future<?> task = mMonitorModeChangesTask;
        if (task != null) {
            mMonitorModeChangesTask = null;
            task.cancel(true); //interrupts to stop checking immediately
            mLog.i(TAG, "Stop monitoring system audio mode");
        }
    }

    /**
     * @return Current audio mode
     */
    public AudioMode getMode() {
        // Mode values the enum doesn't know become INVALID, so this never returns null.
        AudioMode mode = AudioMode.findById(mAudioManager.getMode());
        return (mode != null) ? mode : AudioMode.INVALID;
    }

    /**
     * Set the audio mode
     *
     * @param mode The new audio mode
     * @return True if operation succeeded
     */
    @SuppressWarnings("UnusedReturnValue")
    public synchronized boolean setMode(AudioMode mode) {
        Objects.requireNonNull(mode);
        // we don't want to trigger an event as we set the new audio mode right? Just write the
        // last value of audio mode according to the reply from AudioManager.getMode()
        mAudioManager.setMode(mode.getId());
        // Storing the mode read back from AudioManager keeps the monitor from reporting this
        // change to observers; it also makes the result false when the system refused or altered
        // the request.
        mLastAudioMode = getMode();
        return mLastAudioMode == mode;
    }

    /**
     * Synchronized with setMode so a poll cannot compare against a baseline that setMode is
     * halfway through updating.
     */
    private synchronized void monitorModeChanges() {
        AudioMode currentAudioMode = getMode();
        if (mLastAudioMode != currentAudioMode) {
            mLog.i(TAG, "Audio mode change detected. New audio mode " + currentAudioMode);
            mLastAudioMode = currentAudioMode;
            notifyOnEvent(currentAudioMode);
        }
    }
}
