// Stand-in for the ad SDK's thread and error helpers.
package com.lorratra.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorratra.Ads;

public class Utils {
    public static void runInMainThread(Context context, Runnable runnable) {
        if (Looper.myLooper() == context.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(context.getMainLooper()).post(runnable);
        }
    }

    // Runs the runnable and logs what it throws instead of throwing it.
    public static void safe(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable throwable) {
            Ads.getLog().e(throwable.toString());
        }
    }
}
