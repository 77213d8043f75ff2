// Stand-in for the store's in-app update service, which is not here: it answers onFail after the
// delay.
package com.lorratra.utils;

import android.app.Activity;
import android.os.Handler;

public class GoogleStore {
    public static void checkUpdate(Activity activity, final VersionListener listener, int delaySeconds) {
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFail();
            }
        }, delaySeconds * 1000L);
    }
}
