/*
 * Injects into any target object through its single inject method.
 */
package com.velratec;

public interface IInject {

    void inject(Object target);
}
