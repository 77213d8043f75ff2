/*
 * Caches, per class, the fields that class itself declares with @Inject, for the injector to fill.
 */
package com.velratec;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InjectorDescriptor {

    private static Map<Class, InjectorDescriptor> _descriptors = new ConcurrentHashMap<Class, InjectorDescriptor>();

    public static InjectorDescriptor getDescriptor(Class type) {
        InjectorDescriptor descriptor = _descriptors.get(type);
        // Two threads that miss the cache together may each build a descriptor; the later put
        // wins, and both hold the same fields.
        if (descriptor == null) {
            descriptor = new InjectorDescriptor(type);
            _descriptors.put(type, descriptor);
        }
        return descriptor;
    }

    private Field[] _fields;

    public InjectorDescriptor(Class type) {
        // getDeclaredFields excludes inherited fields, which is why Injector walks the
        // superclasses itself.
        Field[] fields = type.getDeclaredFields();
        List<Field> list = new ArrayList<Field>();

        for (Field field : fields) {
            if (field.isAnnotationPresent(Inject.class)) {
                list.add(field);
            }
        }

        _fields = list.toArray(new Field[list.size()]);
    }

    public Field[] getFields() {
        return _fields;
    }
}
