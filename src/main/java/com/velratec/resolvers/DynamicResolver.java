/*
 * A resolver that calls its function on every lookup, ignoring the injector and the requested
 * class, so each resolve may return a new object.
 */
package com.velratec.resolvers;

import com.velratec.IInjector;
import com.velratec.IResolver;

public class DynamicResolver<T> implements IResolver {
    private IFunc<T> _func;

    public DynamicResolver(IFunc<T> func) {
        if (func == null) {
            throw new NullPointerException();
        }
        _func = func;
    }

    @Override
    public Object resolve(IInjector injector, Class definition) {
        return _func.apply();
    }
}
