/*
 * Checks the read and write external storage permissions against the activity and asks only for
 * those not granted. The request goes out under RequestCode, so the activity's
 * onRequestPermissionsResult gets its answer with that code.
 */
package com.garrorex.perfectbooster.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper
{
    /**
     * The code MainActivity.onRequestPermissionsResult answers.
     */
    public static final int RequestCode = 100;

    /**
     * The request array keeps this order, read before write, as MainActivityTest expects.
     */
    private static final String[] Permissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Requests the storage permissions that are not granted yet. Asks nothing when all are.
     */
    public static void checkPermissions(Activity activity)
    {
        List<String> missing = new ArrayList<>();
        for (String permission : Permissions)
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);

        // Skipped when nothing is missing, so a fully granted app shows no system prompt and gets
        // no result callback.
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), RequestCode);
    }
}
