/*
 * Checks three things about Handlers. main uses the main looper. forThread runs posts on a thread
 * with the given name and hands out handlers on one looper for one name. setFactory refuses a
 * second factory until resetFactory clears the first.
 */
package com.calvofen.sdk.utils.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
  @Test
  public void mainAndNamedThreadsAndTheSetOnceFactory() throws Exception {
    assertSame(Looper.getMainLooper(), Handlers.main().getLooper());

    CompletableFuture<String> ran = new CompletableFuture<>();
    Handlers.forThread("worker").post(() -> ran.complete(Thread.currentThread().getName()));
    assertEquals("worker", ran.get(5, TimeUnit.SECONDS));
    assertSame(Handlers.forThread("worker").getLooper(), Handlers.forThread("worker").getLooper());

    // A factory is already in place at this point, so setting another throws; after the reset the
    // same call succeeds.
    assertThrows(IllegalStateException.class, () -> Handlers.setFactory(new DefaultHandlerFactory()));
    Handlers.resetFactory();
    Handlers.setFactory(new DefaultHandlerFactory());
  }
}
