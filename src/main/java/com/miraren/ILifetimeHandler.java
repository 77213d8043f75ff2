/*
 * Callback that receives a Lifetime through its single execute method.
 */
package com.miraren;

public interface ILifetimeHandler {

    void execute(Lifetime lifetime);
}
