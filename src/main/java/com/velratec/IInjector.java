/*
 * Binds values, factories or resolvers to class keys, removes bindings, and resolves or injects
 * through them.
 */
package com.velratec;

import com.velratec.resolvers.IFunc;

public interface IInjector extends IInject {

    void toValue(Object value);

    void toValue(Class definition, Object value);

    <TApi, TImpl> void toDynamic(Class<TApi> definition, IFunc<TImpl> value);

    void register(Class definition, IResolver resolver);

    void unRegister(Class definition);

    IResolver getResolver(Class definition, boolean raw);

    <T> T resolve(Class<T> definition);
}
