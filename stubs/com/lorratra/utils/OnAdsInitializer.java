// Stand-in for the ad SDK's initializer callback.
package com.lorratra.utils;

import com.lorratra.Ads;

public interface OnAdsInitializer {
    void run(Ads ads);
}
