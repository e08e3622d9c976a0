package com.calvofen.sdk.services.localstats;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs the callback on the main looper, first right away and then every mLoop ms, from
 * startAutoFetch until stopAutoFetch. mLock keeps a callback run apart from start and stop.
 */
public class LocalStatsHandler {
    private final static String TAG = LocalStatsHandler.class.getSimpleName();

    private Handler mHandler;
    private Runnable mCallback;
    private LocalStatsRunnable mRunnable;
    private long mLoop;

    private boolean mStopped;

    private ReentrantLock mLock;

    public LocalStatsHandler(Runnable callback,
                             long loop) {
        mCallback = callback;
        mStopped = true;
        mLoop = loop;
        mLock = new ReentrantLock();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Start fetching the stats periodically on the main looper
     * Return true if the stats will be fetched
     */
    public boolean startAutoFetch() {
        //noinspection all
        mLock.lock();
        // Only one runnable exists at a time. Starting again returns false until the fetch is
        // stopped.
        if (null == mRunnable) {
            mRunnable = new LocalStatsRunnable() {
                @Override
                public void run() {
                    mLock.lock();
                    try {
                        mCallback.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Keeps looping only while this runnable is still the current one by token.
                    // One left over from an earlier start stops rescheduling.
                    boolean loop = (null != mRunnable && getToken() == mRunnable.getToken());

                    mLock.unlock();

                    // Read once into a local because stopAutoFetch sets mHandler to null.
                    Handler handler = mHandler;
                    if (null != handler) {
                        // Drops any queued copy so at most one pending run exists.
                        handler.removeCallbacks(this);

                        if (mStopped || !loop) return;

                        handler.postDelayed(this, mLoop);
                    }

                }
            };

            // the handler is released when the fetch is stopped
            if (null == mHandler) {
                mHandler = new Handler(Looper.getMainLooper());
            }

            mStopped = false;
            // Posted before unlocking, so a stop meanwhile finds it to remove. The runnable takes
            // the same lock when it runs.
            mHandler.post(mRunnable);
            mLock.unlock();
            return true;
        } else {
            mLock.unlock();
            return false;
        }
    }

    public boolean stopAutoFetch() {
        // Set before waiting for the lock, so a run in progress sees it and does not repost.
        mStopped = true;

        //noinspection all
        mLock.lock();
        if (null != mRunnable) {
            mHandler.removeCallbacks(mRunnable);
            // A new handler is created by the next startAutoFetch.
            mHandler = null;

            mRunnable = null;

        } else {
            mLock.unlock();
            return false;
        }
        mLock.unlock();
        return true;
    }
}
