/*
 * Checks Injector lookup and field injection. A child injector falls back to its parent for types
 * it lacks, and resolves IInjector to itself. A local registration hides the parent's, and
 * removing it shows the parent's again. Fields marked @Inject are filled from the base class down
 * to the subclass, and dynamic providers are called again on each resolve.
 */
package com.velratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InjectorTest {

    static class Base {
        @Inject Integer first;
    }

    static class Derived extends Base {
        @Inject Long second;
    }

    @Test
    public void childFallsBackToParentUnlessRawIsFalseAndUnRegisterRestoresIt() {
        Injector parent = new Injector();
        parent.toValue(String.class, "parent");
        Injector child = new Injector(parent);

        assertEquals("parent", child.resolve(String.class));
        // Passing false as the second argument keeps the lookup to the child's own registrations,
        // so the parent's String resolver is not found.
        assertNull(child.getResolver(String.class, false));
        // The child resolves IInjector to itself without any registration.
        assertSame(child, child.resolve(IInjector.class));

        child.toValue(String.class, "child");
        assertEquals("child", child.resolve(String.class));
        child.unRegister(String.class);
        assertEquals("parent", child.resolve(String.class));
    }

    @Test
    public void injectsSuperclassFieldsFirstAndCallsDynamicResolversAnew() {
        final List<Class> order = new ArrayList<>();
        // A one-element array is used so the lambda can change the counter.
        final int[] calls = {0};
        Injector injector = new Injector();
        injector.toDynamic(Integer.class, () -> {
            order.add(Integer.class);
            return ++calls[0];
        });
        injector.toDynamic(Long.class, () -> {
            order.add(Long.class);
            return 7L;
        });

        Derived target = new Derived();
        injector.inject(target);

        // Base's field is injected before Derived's.
        assertEquals(Arrays.asList(Integer.class, Long.class), order);
        assertEquals(Integer.valueOf(1), target.first);
        assertEquals(Long.valueOf(7), target.second);
        // The provider runs again on each resolve. The count goes from 1 at injection to 2 here,
        // so the first value is not cached.
        assertEquals(Integer.valueOf(2), injector.resolve(Integer.class));
    }
}
