/*
 * Maps class keys to resolvers and fills @Inject fields from those mappings. Values are bound
 * either under an explicit class or under their own runtime class. A lookup checks this injector
 * first and falls back to the parent only for raw lookups, which both resolve and field injection
 * request. Field injection walks from the topmost superclass down, taking each class's annotated
 * fields from InjectorDescriptor.
 */
package com.velratec;

import com.velratec.resolvers.DynamicResolver;
import com.velratec.resolvers.IFunc;
import com.velratec.resolvers.ValueResolver;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Injector implements IInjector {

    private Map<Class, IResolver> _resolvers = new HashMap<Class, IResolver>();
    private IInjector _parent;

    public Injector() {
        this(null);
    }

    public Injector(IInjector parent) {
        _parent = parent;
        // A new injector can resolve itself under both interfaces and under its own class.
        toValue(IInjector.class, this);
        toValue(IInject.class, this);
        toValue(this);
    }

    @Override
    public void toValue(Object value) {

        if (value == null) {
            throw new NullPointerException();
        }

        // The key is the exact runtime class, so the value isn't found under its interfaces or
        // superclasses unless it is also bound under them.
        register(value.getClass(), new ValueResolver(value));
    }

    @Override
    public void toValue(Class definition, Object value) {

        if (definition == null) {
            throw new NullPointerException();
        }

        register(definition, new ValueResolver(value));
    }

    @Override
    public <TApi, TImpl> void toDynamic(Class<TApi> definition, IFunc<TImpl> value) {

        if (definition == null) {
            throw new NullPointerException();
        }

        if (value == null) {
            throw new NullPointerException();
        }

        register(definition, new DynamicResolver<TImpl>(value));
    }

    public IInjector getParent() {
        return _parent;
    }

    @Override
    public void register(Class definition, IResolver resolver) {
        // A later registration for the same key replaces the earlier one.
        _resolvers.put(definition, resolver);
    }

    @Override
    public void unRegister(Class definition) {
        _resolvers.remove(definition);
    }

    @Override
    public IResolver getResolver(Class definition, boolean raw) {

        IResolver resolver = _resolvers.get(definition);

        if (resolver == null && raw && _parent != null) {
            return _parent.getResolver(definition, raw);
        }

        return resolver;
    }

    @Override
    public void inject(Object target) {
        if (target != null) {
            applyResolver(target, target.getClass());
        }
    }

    @Override
    public <T> T resolve(Class<T> definition) {

        IResolver resolver = getResolver(definition, true);

        if (resolver != null) {
            return (T) resolver.resolve(this, definition);
        }

        // An unbound type yields null instead of an error.
        return null;
    }

    private void applyResolver(Object target, Class type) {

        Class superType = type.getSuperclass();

        if (superType != null) {
            // Recursing first means inherited fields are set before the fields declared in the
            // subclass.
            applyResolver(target, superType);
        }

        InjectorDescriptor descriptor = InjectorDescriptor.getDescriptor(type);

        for (Field field : descriptor.getFields()) {

            Class fieldType = field.getType();

            IResolver resolver = getResolver(fieldType, true);

            // Fields with no binding keep their current value.
            if (resolver == null) {
                continue;
            }

            Object fieldValue = resolver.resolve(this, fieldType);

            boolean oldAccess = field.isAccessible();
            field.setAccessible(true);

            try {
                field.set(target, fieldValue);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Restores the previous accessibility flag. If an IllegalAccessException occurs, it is
            // printed and the field is left unset.
            field.setAccessible(oldAccess);
        }
    }
}
