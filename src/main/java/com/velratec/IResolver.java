/*
 * Produces the object for a definition class, given the asking injector.
 */
package com.velratec;

public interface IResolver {

    Object resolve(IInjector injector, Class definition);
}
