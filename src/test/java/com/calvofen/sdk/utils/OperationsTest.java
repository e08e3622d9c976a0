/*
 * Checks Operations.submit for one key. A second submission of the running input joins that run,
 * while later inputs wait, and a newer waiting input replaces an older one. The replaced
 * submission is rejected with InterruptedException once the run ends, and the newest input then
 * starts.
 */
package com.calvofen.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvofen.promise.solve.Solver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OperationsTest {
  @Test
  public void duplicatesShareOneRunAndSupersededCallsAreRejected() {
    Operations operations = new Operations();
    List<Solver<String>> running = new ArrayList<>();
    List<Object> results = new ArrayList<>();

    for (String input : new String[] {"a", "a", "b", "c"}) {
      operations.<String, String>submit("volume", input, running::add)
        .then(value -> {
          results.add(input + "=" + value);
        })
        .error(results::add);
    }
    // The second "a" joins the first run, and "b" and "c" wait, so the runner has been called only
    // once.
    assertEquals(1, running.size());

    running.get(0).resolve("A");
    assertEquals("a=A", results.get(0));
    assertEquals("a=A", results.get(1));
    // "b" was replaced by "c"; its rejection comes after both results for "a", and "c" has then
    // started.
    assertTrue(results.get(2) instanceof InterruptedException);
    assertEquals(2, running.size());

    running.get(1).resolve("C");
    assertEquals("c=C", results.get(3));
  }
}
