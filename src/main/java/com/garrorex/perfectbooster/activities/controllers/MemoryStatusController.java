/*
 * Tracks device RAM for the UI. Each second it reads the system memory info, sets a target
 * available amount and animates a displayed value toward it over half a second. The change signal
 * fires on each animation step and after each poll. Calling dropMemory makes the next two seconds
 * of polls show a randomly lowered amount. Polling stops once the lifetime passed in is
 * terminated.
 */
package com.garrorex.perfectbooster.activities.controllers;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.controllers.Controller;
import com.miraren.Lifetime;
import com.miraren.Signal;

import java.util.Random;

public class MemoryStatusController extends Controller
{
    private final Lifetime _lifetime;
    private Signal _onChange;
    private Random _random;
    /**
     * Displayed value, moved by MemoryAnimator; getAvailableMemory returns this, not the latest
     * reading.
     */
    private long _currentAvailableMemory;
    private long _availableMemory;
    private long _totalMemory;
    private boolean _isAnimate;
    /**
     * Zero until dropMemory is called, so the time check below is false before the first drop.
     */
    private long _dropMemoryStart;

    private final ActivityManager.MemoryInfo _info;
    private final ActivityManager _activityManager;
    private final Context _context;

    private MemoryAnimator _animator;

    private static final float DropMemoryPercent = 0.3f;
    private static final int DropMemoryMillis = 2000;
    private static final int UpdateFrequencyMillis = 1000;
    private static final int AnimationDuration = 500;

    public MemoryStatusController(Lifetime lifetime, Context context)
    {
        _lifetime = lifetime;
        _onChange = new Signal(lifetime);
        _isAnimate = true;
        _context = context;
        _random = new Random();
        _animator = new MemoryAnimator(this);
        _activityManager = (ActivityManager)_context.getSystemService(Context.ACTIVITY_SERVICE);
        _info = new ActivityManager.MemoryInfo();
        // Starts a self-repeating chain. Each run posts the next one on the main looper, until the
        // lifetime ends.
        updateMemory();
    }

    public void setIsAnimate(boolean value)
    {
        _isAnimate = value;
    }

    public boolean isAnimate()
    {
        return _isAnimate;
    }

    public void subscribeOnChange(Lifetime lifetime, Runnable runnable)
    {
        _onChange.subscribe(lifetime, runnable);
    }

    public long getTotalMemory()
    {
        return _totalMemory;
    }

    public long getAvailableMemory()
    {
        return _currentAvailableMemory;
    }

    public long getUsageMemory()
    {
        return getTotalMemory() - getAvailableMemory();
    }

    public void dropMemory()
    {
        _dropMemoryStart = System.currentTimeMillis();
    }

    private void updateMemory()
    {
        _activityManager.getMemoryInfo(_info);
        _totalMemory = _info.totalMem;
        int deviation = 0;

        // Shortly after a drop, show a randomly reduced amount of available memory
        if(System.currentTimeMillis() - _dropMemoryStart < DropMemoryMillis)
        {
            // Example: availMem 2,000,000,000 and nextFloat 0.5 give percent 0.15, deviation
            // -300,000,000 and a target of 1,700,000,000; the cut can reach 30 percent.
            float percent = _random.nextFloat() * DropMemoryPercent;
            deviation = -(int)(_info.availMem * percent);
        }

        _availableMemory = _info.availMem + deviation;
        _animator.animate(_currentAvailableMemory, _availableMemory);

        Runnable delegate = new Runnable()
        {
            @Override
            public void run()
            {
                // Ends the repost chain once the lifetime is terminated.
                if(_lifetime.isTerminated())
                    return;
                _onChange.fire();
                updateMemory();
            }
        };

        // Always posts to the main looper, so each next poll runs on the main thread one second
        // later.
        new Handler(Looper.getMainLooper()).postDelayed(delegate, UpdateFrequencyMillis);
    }

    private class MemoryAnimator
    {
        private ObjectAnimator _animator;
        private MemoryStatusController _controller;

        public MemoryAnimator(MemoryStatusController controller)
        {
            _controller = controller;
        }

        public void animate(long from, long to)
        {
            // Cancelling first keeps two animators from writing the displayed value at once.
            if(_animator != null)
                _animator.cancel();

            // With only an end value, the start is read through getValue; values are in thousands,
            // so 1,700,000,000 becomes 1,700,000.
            _animator = ObjectAnimator.ofFloat(this, "value", to / 1000f);
            _animator.setDuration(AnimationDuration);
            _animator.start();
        }

        public float getValue()
        {
            return _controller._currentAvailableMemory / 1000f;
        }

        public void setValue(float value)
        {
            // Scales back up by 1000 and fires the change signal on every animation frame.
            _controller._currentAvailableMemory = (long)(value * 1000);
            _controller._onChange.fire();
        }
    }
}
