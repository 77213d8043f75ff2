// Stand-in for the ad SDK's settings store: AdSettings kept in the app's SharedPreferences.
package com.lorratra.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsFile {
    private static final String Name = "lorratra_settings";

    public static AdSettings load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
        AdSettings settings = new AdSettings();
        settings.verbose = preferences.getBoolean("verbose", false);
        settings.remoteVersion = preferences.getInt("remoteVersion", 0);
        return settings;
    }

    public static void save(Context context, AdSettings settings) {
        context.getSharedPreferences(Name, Context.MODE_PRIVATE).edit()
                .putBoolean("verbose", settings.verbose)
                .putInt("remoteVersion", settings.remoteVersion)
                .apply();
    }
}
