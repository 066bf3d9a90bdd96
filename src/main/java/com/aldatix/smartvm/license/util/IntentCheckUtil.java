/*
 * Reports whether at least one activity on the device can handle a given intent. It asks the
 * PackageManager for matching activities with no flags. Callers can use it before starting an
 * implicit intent that might have no handler.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

/**
 * IntentCheckUtil class
 */
public class IntentCheckUtil {

    /**
     * TAG
     */
    private static final String TAG = IntentCheckUtil.class.getName();

    /**
     * Check IntentIntent to terminal status
     *
     * @param context Context
     * @param intent Intent
     *
     * @return boolean
     */
    public static boolean isImplicitIntet(Context context, Intent intent) {

        Log.d(TAG, "Start isImplicitIntet");

        boolean result = false;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        // An empty list means nothing can handle the intent, so the result stays false.
        if (resolveInfos.size() > 0) {
            result = true;
        }

        Log.d(TAG, String.format("Check result is %s", Boolean.toString(result)));

        return result;

    }

}
