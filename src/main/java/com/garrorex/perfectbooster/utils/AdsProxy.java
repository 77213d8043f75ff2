/*
 * Static helpers forward app calls to the shared Ads instance: scheduling an update, checking the
 * app version, showing the next user interstitial, and gating startup behind a one-time
 * privacy-policy dialog. Each method gets Ads through Ads.get, so the first call to any of them
 * creates that singleton. The privacy dialog keeps its state in the PRIVACY_AND_POLICY preferences
 * under isFirstOpen, which stays true until the user taps Agree.
 */
package com.garrorex.perfectbooster.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lorratra.Ads;
import com.lorratra.utils.Utils;
import com.lorratra.utils.VersionListener;

public class AdsProxy {
    public static void scheduleUpdate(Context context) {
        Ads.get(context).getScheduler().scheduleUpdate();
    }

    /**
     * The 3 is passed as Ads.checkUpdate's delaySeconds, and the listener fires only after Ads has
     * finished initializing.
     */
    public static void checkUpdate(final Activity activity, final Runnable onSuccess, final Runnable onFail) {
        Ads.get(activity.getApplicationContext()).checkUpdate(new VersionListener() {
            @Override
            public void onSuccess(final VersionListener.Update update) {
                // When the remote version is newer, for example remote 5 against current 4, the
                // update flow starts on the activity and neither onSuccess nor onFail runs. Equal
                // or older remote versions count as success.
                if (update.getRemote() > update.getCurrent()) {
                    update.update(activity);
                } else {
                    onSuccess.run();
                }
            }

            @Override
            public void onFail() {
                onFail.run();
            }
        }, 3);
    }

    public static void nextInterstitial(Activity activity) {
        Ads.get(activity.getApplicationContext()).getUserInterstitial().showNext(activity);
    }

    public static void openPrivacyAndPolicy(final Activity activity, final String privacyPolicyUrl, final Runnable onAgree) {

        try {

            // The default is true, so a missing key shows the dialog. If reading the preference
            // throws, the catch below also falls through to the dialog.
            boolean isFirstOpen = activity.getSharedPreferences("PRIVACY_AND_POLICY",Context.MODE_PRIVATE).getBoolean("isFirstOpen", true);

            if (!isFirstOpen) {
                onAgree.run();
                return;
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.v("### ", throwable.toString());
        }

        try {

            // The dialog can't be cancelled, so the user leaves it only through one of the two
            // buttons.
            new AlertDialog.Builder(activity).setMessage("Using our application is subject to our privacy policy")
                    .setCancelable(false)
                    .setNegativeButton("Privacy Policy", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
                            activity.startActivity(browserIntent);

                            Utils.safe(new Runnable() {
                                @Override
                                public void run() {
                                    // Tapping a button closes the dialog. Calling this method
                                    // again reopens it, because isFirstOpen is still true, so the
                                    // user comes back to the choice after viewing the policy.
                                    openPrivacyAndPolicy(activity, privacyPolicyUrl, onAgree);
                                }
                            });

                        }
                    })
                    .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Utils.safe(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        activity.getSharedPreferences("PRIVACY_AND_POLICY",Context.MODE_PRIVATE).edit().putBoolean("isFirstOpen", false).apply();

                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                        Log.v("### ", throwable.toString());
                                    }

                                    // This runs even when saving the flag failed; in that case the
                                    // dialog shows again on the next call.
                                    onAgree.run();
                                }
                            });

                        }
                    }).create().show();


        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.v("### ", throwable.toString());
        }
    }
}
