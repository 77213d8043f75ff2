/*
 * Runs under Robolectric. It checks that a callback passed to Ads.executeOnInitialized before
 * initialization finishes is held back. The callback must then run exactly once, seeing
 * isInitialized as true, after the main looper is idled.
 */
package com.lorratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void initializerQueuedBeforeInitializationRunsOnceAfterIt() throws Exception {
        // Clears the private singleton by reflection, so Ads.get builds a new instance instead of
        // returning one left by another test.
        Field instance = Ads.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Made off the main thread, Ads wires its controllers later, on the main looper.
        FutureTask<Ads> creation = new FutureTask<>(() -> Ads.get(RuntimeEnvironment.getApplication()));
        new Thread(creation).start();
        Ads ads = creation.get();

        List<Boolean> runs = new ArrayList<>();
        ads.executeOnInitialized(a -> runs.add(a.isInitialized()));
        // The callback must not run while the main looper has not been idled.
        assertTrue(runs.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // A single true shows the callback ran once and found Ads already initialized.
        assertEquals(Collections.singletonList(true), runs);
    }
}
