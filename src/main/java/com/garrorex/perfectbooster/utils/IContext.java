package com.garrorex.perfectbooster.utils;

import com.velratec.IInjector;

/**
 * Implemented by MainActivity. Its fragments inject themselves through getInjector.
 */
public interface IContext
{
    IInjector getInjector();
}
