/*
 * Tracks scopes that end once and run their registered callbacks when they do. A parent lifetime
 * hands out Definitions, each owning a child lifetime, and stores the child's terminate callback,
 * so ending the parent ends its children. The child in turn registers a callback that unlinks it
 * from the parent if the child ends first. intersection ties one child to several parents, so the
 * child ends as soon as any of them ends.
 */
package com.miraren;

import java.util.List;
import java.util.Vector;

public class Lifetime {

    public static final Lifetime Eternal = new Lifetime();
    private static int _ids;

    public static final Definition intersection(Lifetime... lifetimes) {

        Lifetime.Definition definition = Eternal.define();

        for (Lifetime lifetime : lifetimes) {
            lifetime.addDefinition(definition);
        }

        return definition;
    }

    private List<Runnable> _list = new Vector<Runnable>();
    private int _id = (++_ids);
    private boolean _isTerminated;

    private Lifetime() {
    }

    public synchronized void add(Runnable callback) {

        if (isTerminated()) {
            throw new UnsupportedOperationException("isTerminated");
        }

        if (_list.contains(callback)) {
            throw new IllegalArgumentException("already exist");
        }

        _list.add(callback);
    }

    public synchronized boolean isTerminated() {
        return _isTerminated;
    }

    private synchronized void terminate() {

        if (isTerminated()) {
            return;
        }

        _isTerminated = true;

        int size = _list.size();

        // Copying to an array lets callbacks, such as a child's unlink step, remove entries from
        // _list while this loop runs.
        Runnable[] callbacks = new Runnable[size];

        _list.toArray(callbacks);

        // Callbacks run in reverse order of registration, so the most recently added callback or
        // child ends first.
        for (int i = size - 1; i >= 0; i--) {
            callbacks[i].run();
        }

        _list.clear();
    }

    private synchronized void addDefinition(final Definition definition) {

        // A child that has already ended is not linked.
        if (definition.isTerminated()) {
            return;
        }

        if (_list.contains(definition._terminate)) {
            return;
        }

        _list.add(definition._terminate);

        // Each parent adds its own unlink runnable. A child with two parents therefore carries two
        // distinct callbacks, and add() raises no duplicate error.
        definition.getLifetime().add(new Runnable() {
            @Override
            public void run() {
                _list.remove(definition._terminate);
            }
        });

        // If this lifetime is already terminated, the child is ended immediately.
        if (isTerminated()) {
            definition.terminate();
        }
    }

    public Definition define() {

        Definition definition = new Definition();

        addDefinition(definition);

        return definition;
    }

    public class Definition {

        private Lifetime _lifetime = new Lifetime();
        private Runnable _terminate = new Runnable() {
            @Override
            public void run() {
                terminate();
            }
        };

        public Lifetime getLifetime() {
            return _lifetime;
        }

        public boolean isTerminated() {
            return _lifetime.isTerminated();
        }

        public void terminate() {
            if (!isTerminated()) {
                _lifetime.terminate();
            }
        }
    }
}
