// Stand-in for the ad SDK's interstitial ads: no ad network here, so it only logs the call.
package com.lorratra.utils;

import android.app.Activity;

import com.lorratra.Ads;
import com.velratec.Injector;

public class UserInterstitial {
    private final AdLog _log = Ads.getNestedLog(UserInterstitial.class);

    public UserInterstitial(Ads ads, Injector injector) {
    }

    public void showNext(Activity activity) {
        _log.v("showNext");
    }
}
