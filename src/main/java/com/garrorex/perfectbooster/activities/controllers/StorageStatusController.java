/*
 * Reports internal storage sizes and external ones when present. update reads all sizes on a
 * background thread, then on the main looper copies them into the Storage objects and fires the
 * change signal. Values read before the first post are zero. Only one read runs at a time, and a
 * request made while one is running is dropped, not queued.
 */
package com.garrorex.perfectbooster.activities.controllers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.controllers.Controller;
import com.garrorex.perfectbooster.helpers.StorageHelper;
import com.miraren.Lifetime;
import com.miraren.Signal;

public class StorageStatusController extends Controller
{
    private final Looper _looper;
    private final Storage _internal;
    /**
     * Null when external storage was unavailable at construction; isExternalAvailable and update
     * test this.
     */
    private final Storage _external;
    private final Signal _onChange;

    /**
     * Non-null while a read is in flight; cleared on the main looper after the results are
     * published.
     */
    private Thread _updateThread;
    private static final String LOG_TAG = StorageStatusController.class.getName();

    public StorageStatusController(Lifetime lifetime)
    {
        _onChange = new Signal(lifetime);
        _internal = new Storage();
        if (StorageHelper.externalMemoryAvailable()) {
            _external = new Storage();
        } else
            _external = null;
        _looper = Looper.getMainLooper();
        // Starts the first read right away, so the sizes fill in shortly after construction.
        update();
    }

    public boolean isExternalAvailable()
    {
        return _external != null;
    }

    public IStorage getInternal()
    {
        return _internal;
    }

    public IStorage getExternal()
    {
        return _external;
    }

    public void subscribeOnChange(Lifetime lifetime, Runnable runnable)
    {
        _onChange.subscribe(lifetime, runnable);
    }

    public void update()
    {
        if(_updateThread != null)
            return;

        // Sizes are read on a background thread and published on the main looper
        _updateThread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                long timeStart = System.currentTimeMillis();

                final long internalAvailable = StorageHelper.getAvailableInternalMemorySize();
                final long internalTotal = StorageHelper.getTotalInternalMemorySize();

                // Stay 0 without external storage; copied into finals below so the posted Runnable
                // can capture them.
                long temp_externalAvailable = 0;
                long temp_externalTotal = 0;
                if (_external != null)
                {
                    temp_externalAvailable = StorageHelper.getAvailableExternalMemorySize();
                    temp_externalTotal = StorageHelper.getTotalExternalMemorySize();
                }

                Log.v("TIME", Long.toString(System.currentTimeMillis() - timeStart));

                final long externalAvailable = temp_externalAvailable;
                final long externalTotal = temp_externalTotal;



                // Fields are written and the signal fired on the main looper, so getters called
                // from that thread see the new values.
                new Handler(_looper).post(new Runnable() {
                    @Override
                    public void run()
                    {
                        _internal.available = internalAvailable;
                        _internal.total = internalTotal;
                        if (_external != null)
                        {
                            _external.available = externalAvailable;
                            _external.total = externalTotal;
                        }
                        _onChange.fire();
                        // Cleared only after publishing, so any update call before this point is
                        // ignored.
                        _updateThread = null;
                    }
                });
            }
        });
        _updateThread.start();
    }

    private class Storage implements IStorage {
        public long available;
        public long total;

        @Override
        public long getAvailable()
        {
            return available;
        }

        @Override
        public long getTotal()
        {
            return total;
        }
    }
}
