/*
 * Captures the device log by running the logcat command and reading its output on a dedicated
 * thread into an in-memory list capped at maxLines, dropping the oldest lines. start, stop and
 * toFile each post their work to one shared background handler thread, so they run in call order.
 * toFile copies the list under a lock, zips it under the cache's reports folder and passes the
 * file to a callback on that thread.
 */
package com.quameno.lib.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Logcat {
  private static final String TAG = "Logcat";
  private Process process;
  private BufferedReader bufferedReader;
  private Thread thread;
  /**
   * Shared by the reader thread and toFile; guarded by lock.
   */
  private ArrayList<String> lines = new ArrayList<>();
  private final long maxLines;
  private boolean isRunning = false;
  private ReentrantLock lock = new ReentrantLock();
  private static final Async async = new Async("LogcatAsync");

  public Logcat(long maxLines) {
    this.maxLines = maxLines;
  }

  public void start() {
    if(isRunning) {
      return;
    }

    // Set before the async start so that a repeated start call returns at once.
    isRunning = true;

    async.run(() -> {
      thread = new Thread(run());
      thread.start();
    });
  }

  public void stop() {
    if (!isRunning) { return; }

    async.run(() -> {
      // Destroying the process and closing the reader end the read loop, either at end of stream
      // or through the IOException it catches.
      try { process.destroy(); } catch (Throwable t) { t.printStackTrace(); } process = null;
      try { bufferedReader.close(); } catch (Throwable t) { t.printStackTrace(); } bufferedReader = null;
      try { thread.stop(); } catch (Throwable t) { t.printStackTrace(); } thread = null;

      isRunning = false;
    });
  }

  public boolean isRunning() {
    return isRunning;
  }

  public void toFile(Context context, Result<File> result) {
    async.run(() -> {
      File cache = context.getCacheDir();
      File reportDir = new File(cache, "reports");
      if(!reportDir.exists()) {
        reportDir.mkdir();
      }

      // Same path every time, so each export overwrites the previous one.
      File log = new File(reportDir, "report.zip");
      StringBuilder builder = new StringBuilder();

      // Held only while copying the lines, not while zipping.
      lock();

      for (String line : lines) {
        builder.append(line);
        builder.append("\n");
      }

      Log.d(TAG, "toFile: " + lines.size());

      unlock();

      FileHelper.zip(log, "logs.txt", builder.toString());

      result.onResult(log);
    });
  }

  private Runnable run() {
    return () -> {
      isRunning = true;
      try {
        process = Runtime.getRuntime().exec("logcat");
        bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

        String line = "";
        // Also ends when stop clears the process or the reader, or when the stream ends.
        while (process != null) {
          // local copy: stop() may clear the field from another thread
          BufferedReader reader = bufferedReader;
          if (reader == null || (line = reader.readLine()) == null) {
            break;
          }
          lock();
          lines.add(line);
          // The cap holds while capturing: the oldest lines are dropped.
          while (lines.size() > maxLines) {
            // With maxLines 3 and a fourth line added, the first line is removed.
            lines.remove(0);
          }
          unlock();
        }

        isRunning = false;

      } catch (IOException e) {
        isRunning = false;
        e.printStackTrace();
      }
    };
  }

  /**
   * Any failure while taking or releasing the lock is swallowed.
   */
  private void lock() {
    try {
      lock.lock();
    } catch (Throwable t) {}
  }
  private void unlock() {
    try {
      if(lock.isLocked()) {
        lock.unlock();
      }
    } catch (Throwable t) {}
  }
}
