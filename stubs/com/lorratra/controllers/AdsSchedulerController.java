// Stand-in for the ad SDK's ad scheduler: no ad network here, so it holds no ad providers.
package com.lorratra.controllers;

import com.controllers.Controller;
import com.lorratra.ads.AdProvider;

public class AdsSchedulerController extends Controller {

    public AdProvider getProvider(String id) {
        return null;
    }
}
