/*
 * Implements IUIThread with the bound Activity for immediate work and the given view for delayed
 * work.
 */
package com.garrorex.perfectbooster.activities.controllers;

import android.app.Activity;
import android.view.View;

import com.velratec.Inject;

public class UIThreadProvider implements IUIThread
{
    private final View _view;

    /**
     * Filled by the injector, not the constructor; execute(Runnable) needs it.
     */
    @Inject
    private Activity _activity;

    public UIThreadProvider(View view)
    {
        _view = view;
    }

    @Override
    public void execute(Runnable runnable)
    {
        _activity.runOnUiThread(runnable);
    }

    @Override
    public void execute(Runnable runnable, long delay)
    {
        _view.postDelayed(runnable, delay);
    }
}
