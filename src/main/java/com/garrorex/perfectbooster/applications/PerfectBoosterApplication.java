package com.garrorex.perfectbooster.applications;

import android.app.Application;

import com.miraren.Lifetime;
import com.velratec.Injector;

/**
 * Holds the application's lifetime and the root injector, the parents of each activity's own.
 */
public class PerfectBoosterApplication extends Application
{
    private Lifetime _lifetime;
    private Injector _injector;

    @Override
    public void onCreate()
    {
        super.onCreate();
        _lifetime = Lifetime.Eternal.define().getLifetime();
        _injector = new Injector();
    }

    public Lifetime getLifetime()
    {
        return _lifetime;
    }

    public Injector getInjector()
    {
        return _injector;
    }
}
