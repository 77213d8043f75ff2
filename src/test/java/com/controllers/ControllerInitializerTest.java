/*
 * Checks the three-pass order of ControllerInitializer: First's onPreinitialize must see its
 * Dependency already injected, including Dependency's own Injector field.
 */
package com.controllers;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velratec.Inject;
import com.velratec.Injector;

import org.junit.Test;

public class ControllerInitializerTest {

    static class Dependency {
        /**
         * Filled only if the injector can resolve Injector itself, which the first assertion
         * requires.
         */
        @Inject Injector injector;
    }

    static class First extends Controller {
        @Inject Dependency dependency;
        boolean sawInjectedDependency;

        @Override
        protected void onPreinitialize() {
            sawInjectedDependency = dependency != null && dependency.injector != null;
        }
    }

    @Test
    public void registersAndInjectsEveryBindingBeforeAnyPreinitialize() {
        Injector injector = new Injector();
        First first = new First();
        Dependency dependency = new Dependency();

        // First is bound before Dependency. If registering and injecting were done binding by
        // binding, First would be injected before Dependency was registered.
        ControllerInitializer.initialize(injector, new Binding(first), new Binding(dependency));

        assertTrue(first.sawInjectedDependency);
        assertSame(dependency, first.dependency);
        assertSame(first, injector.resolve(First.class));
    }
}
