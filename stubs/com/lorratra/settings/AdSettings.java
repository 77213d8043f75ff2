// Stand-in for the ad SDK's settings: only what Ads and the update stand-in read.
package com.lorratra.settings;

public class AdSettings {
    public boolean verbose;
    // The version code the update check reports as the newest; 0 when none is set.
    public int remoteVersion;
}
