// Stand-in for the ad SDK's update check: no update server here. It reports the installed
// versionCode against the remote version code kept in AdSettings.
package com.lorratra.controllers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.controllers.Controller;
import com.lorratra.Ads;
import com.lorratra.utils.VersionListener;
import com.velratec.Inject;

public class UpdateController extends Controller {

    @Inject
    private Ads _ads;

    @Inject
    private Context _context;

    public void checkUpdateByUrl(final VersionListener listener, int delaySeconds) {
        _ads.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int current;
                try {
                    current = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    listener.onFail();
                    return;
                }
                listener.onSuccess(new VersionListener.Update(Ads.getSettings().remoteVersion, current));
            }
        }, delaySeconds * 1000L);
    }
}
