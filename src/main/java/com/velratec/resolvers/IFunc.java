/*
 * A no-argument factory whose apply returns a value of T.
 */
package com.velratec.resolvers;

public interface IFunc<T> {

    T apply();
}
