package com.miraren;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs its subscribers in subscription order on fire. A subscriber stays until its own lifetime
 * terminates; all of them go, and fire does nothing, once the signal's lifetime terminates.
 */
public class Signal {

    private final Lifetime _lifetime;
    // Iterating a CopyOnWriteArrayList walks a snapshot, so subscribers may subscribe or end
    // lifetimes while the signal fires.
    private final List<Runnable> _subscribers = new CopyOnWriteArrayList<Runnable>();

    public Signal(Lifetime lifetime) {
        _lifetime = lifetime;
        lifetime.add(new Runnable() {
            @Override
            public void run() {
                _subscribers.clear();
            }
        });
    }

    public void subscribe(Lifetime lifetime, final Runnable runnable) {

        lifetime.add(new Runnable() {
            @Override
            public void run() {
                _subscribers.remove(runnable);
            }
        });

        _subscribers.add(runnable);
    }

    public void fire() {

        if (_lifetime.isTerminated()) {
            return;
        }

        for (Runnable runnable : _subscribers) {
            runnable.run();
        }
    }
}
