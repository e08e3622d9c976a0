package com.calvofen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvofen.promise.Promise;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

/** Waits on what the SDK does on other threads, running the main looper meanwhile. */
public final class Awaits {
  private Awaits() {
  }

  /** Starts the promise's chain and gives its value; a rejection fails. */
  public static <T> T await(Promise<T> promise) throws Exception {
    Object value = settle(promise);
    if (value instanceof Throwable) {
      throw new AssertionError("rejected", (Throwable) value);
    }
    @SuppressWarnings("unchecked") T typed = (T) value;
    return typed;
  }

  /** Starts the promise's chain and gives its rejection; a value fails. */
  public static Throwable rejection(Promise<?> promise) throws Exception {
    Object value = settle(promise);
    assertTrue("resolved with " + value, value instanceof Throwable);
    return (Throwable) value;
  }

  private static Object settle(Promise<?> promise) throws Exception {
    CompletableFuture<Object> result = new CompletableFuture<>();
    // A value and a rejection land in one future and are told apart only by type, so a promise
    // that resolves to a Throwable reads as a rejection.
    promise.then(value -> {
      result.complete(value);
    }).error(result::complete);
    until(result::isDone);
    return result.get();
  }

  public static void until(Callable<Boolean> condition) throws Exception {
    // Up to 500 rounds: each advances the main looper's clock 10 ms to run posted tasks and sleeps
    // 10 ms for other threads, so about 5 s in all.
    for (int i = 0; i < 500 && !condition.call(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
    // Checked once more after the loop, so a condition met in the last round still passes.
    assertTrue("condition not met in time", condition.call());
  }
}
