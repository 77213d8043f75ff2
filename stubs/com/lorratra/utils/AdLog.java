// Stand-in for the ad SDK's log: writes through android.util.Log; verbose lines only under root
// flag 7 (Ads sets 7 when settings.verbose is on, else 6).
package com.lorratra.utils;

import android.util.Log;

public class AdLog {
    private static final int VerboseFlag = 7;
    private static int _rootFlag;

    private final String _tag;

    private AdLog(String tag) {
        _tag = tag;
    }

    public static AdLog get(Class type) {
        return new AdLog(type.getSimpleName());
    }

    public static void setRootFlag(int flag) {
        _rootFlag = flag;
    }

    public AdLog nested(String name) {
        return new AdLog(_tag + "." + name);
    }

    public void v(String message) {
        if (_rootFlag >= VerboseFlag) {
            Log.v(_tag, message);
        }
    }

    public void e(String message) {
        Log.e(_tag, message);
    }
}
