// Stand-in for the ad SDK's ad provider type: no ad network here, so none exists.
package com.lorratra.ads;

public interface AdProvider {
}
