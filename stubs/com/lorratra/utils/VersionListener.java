// Stand-in for the ad SDK's update-check callback and its result.
package com.lorratra.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public interface VersionListener {
    void onSuccess(Update update);

    void onFail();

    class Update {
        private final int _remote;
        private final int _current;

        public Update(int remote, int current) {
            _remote = remote;
            _current = current;
        }

        public int getRemote() {
            return _remote;
        }

        public int getCurrent() {
            return _current;
        }

        // Opens the app's store page.
        public void update(Activity activity) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        }
    }
}
