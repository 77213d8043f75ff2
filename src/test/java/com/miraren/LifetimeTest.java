/*
 * Pins down how Lifetime and Signal behave. Terminating a definition runs its callbacks last-added
 * first and also terminates definitions made from its lifetime. Adding a callback to an ended
 * lifetime throws. An intersection ends as soon as either input ends. A Signal reaches a
 * subscriber only while both the subscriber's lifetime and the signal's own lifetime are alive.
 */
package com.miraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LifetimeTest {

    /**
     * JUnit creates a new instance for each test, so this log starts empty in every test.
     */
    private final List<String> log = new ArrayList<>();

    @Test
    public void terminateRunsCallbacksInReverseAndEndsChildren() {
        Lifetime.Definition parent = Lifetime.Eternal.define();
        // The child is defined on the parent's lifetime, so ending the parent must also end the
        // child.
        Lifetime.Definition child = parent.getLifetime().define();
        parent.getLifetime().add(() -> log.add("first"));
        parent.getLifetime().add(() -> log.add("second"));

        parent.terminate();

        // The callbacks run in reverse order of adding: "second" was added last, so it runs first.
        assertEquals(Arrays.asList("second", "first"), log);
        assertTrue(child.isTerminated());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void addAfterTerminationThrows() {
        Lifetime.Definition definition = Lifetime.Eternal.define();
        definition.terminate();
        // A lifetime that has already ended rejects new callbacks with an exception, rather than
        // ignoring them or running them at once.
        definition.getLifetime().add(() -> log.add("late"));
    }

    @Test
    public void intersectionEndsWithAnyOfItsLifetimes() {
        Lifetime.Definition a = Lifetime.Eternal.define();
        Lifetime.Definition b = Lifetime.Eternal.define();
        Lifetime.Definition both = Lifetime.intersection(a.getLifetime(), b.getLifetime());

        b.terminate();

        assertTrue(both.isTerminated());
        // Ending the intersection does not carry back to its other input.
        assertFalse(a.isTerminated());
        // One already ended ends the intersection at once.
        assertTrue(Lifetime.intersection(b.getLifetime(), a.getLifetime()).isTerminated());
    }

    @Test
    public void signalRunsSubscribersUntilTheirLifetimeOrItsOwnEnds() {
        Lifetime.Definition own = Lifetime.Eternal.define();
        Lifetime.Definition subscriber = Lifetime.Eternal.define();
        Signal signal = new Signal(own.getLifetime());
        signal.subscribe(subscriber.getLifetime(), () -> log.add("a"));
        signal.subscribe(Lifetime.Eternal, () -> log.add("b"));

        signal.fire();
        subscriber.terminate();
        signal.fire();
        own.terminate();
        signal.fire();

        // Trace: the first fire reaches both subscribers (a, b). After the subscriber's lifetime
        // ends, only b is reached. After the signal's own lifetime ends, nothing is reached, which
        // gives a, b, b.
        assertEquals(Arrays.asList("a", "b", "b"), log);
    }
}
