package com.calvofen.promise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.calvofen.promise.solve.Solver;
import com.calvofen.promise.solve.ThenPromise;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PromiseTest {
  @Test
  public void bodyRunsOnceWhenAChainStartsAndTheFirstSettleWins() {
    AtomicInteger runs = new AtomicInteger();
    Promise<String> promise = new Promise<>(solver -> {
      runs.incrementAndGet();
      solver.resolve("first");
      solver.resolve("second");
      solver.reject(new IllegalStateException());
    });
    List<Object> seen = new ArrayList<>();
    Promise<Void> chain = promise.then(value -> seen.add(value));
    assertEquals(0, runs.get());

    chain.error(seen::add);
    promise.then(value -> seen.add(value)).execute();

    assertEquals(1, runs.get());
    assertEquals(List.of("first", "first"), seen);
  }

  @Test
  public void aThrowInAStepRejectsTheRestOfTheChain() {
    IllegalStateException failure = new IllegalStateException("boom");
    List<Object> seen = new ArrayList<>();

    Promise.resolve(1)
      .then(value -> {
        throw failure;
      })
      .then(value -> seen.add(value))
      .error(seen::add);

    assertEquals(1, seen.size());
    assertSame(failure, seen.get(0));
  }

  @Test
  public void aReturnedPromiseIsAdoptedWhenItSettlesLater() {
    List<Solver<String>> pending = new ArrayList<>();
    List<Object> seen = new ArrayList<>();

    Promise.resolve("id")
      .then((ThenPromise<String, String>) id -> new Promise<>(pending::add))
      .then((value, next) -> next.resolve(value + "!"))
      .then(value -> seen.add(value))
      .error(seen::add);
    assertEquals(List.of(), seen);

    pending.get(0).resolve("answer");
    assertEquals(List.of("answer!"), seen);
  }
}
