/*
 * Ignores both the injector and the requested class, and returns the object given to its
 * constructor.
 */
package com.velratec.resolvers;

import com.velratec.IInjector;
import com.velratec.IResolver;

/**
 * Resolves to the same value every time.
 */
public class ValueResolver implements IResolver {
    private Object _value;

    public ValueResolver(Object value) {
        _value = value;
    }

    @Override
    public Object resolve(IInjector injector, Class definition) {
        return _value;
    }
}
