// Stand-in for the ad SDK's scheduler: no ad or settings server here, so it only logs the calls.
package com.lorratra.utils;

import com.lorratra.Ads;
import com.velratec.Injector;

public class Scheduler {
    private final AdLog _log = Ads.getNestedLog(Scheduler.class);

    public Scheduler(Ads ads, Injector injector) {
    }

    public void scheduleUpdate() {
        _log.v("scheduleUpdate");
    }

    public void scheduleDownloadRemoteSettings() {
        _log.v("scheduleDownloadRemoteSettings");
    }
}
