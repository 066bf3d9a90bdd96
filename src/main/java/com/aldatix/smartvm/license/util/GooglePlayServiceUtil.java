/*
 * Checks that Google Play services can be used on this device before the caller goes on, and
 * returns true only when the availability check reports SUCCESS. When the failure can be resolved
 * by the user, it wraps the library's error dialog in a GmsErrorDialogFragment shown through the
 * given FragmentManager. When it cannot, it finishes the activity. Both failure paths return
 * false, so callers should stop their own setup when the result is false.
 */
package com.aldatix.smartvm.license.util;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.aldatix.smartvm.license.dialog.GmsErrorDialogFragment;

/**
 * Google Play Service Util Class
 */
public class GooglePlayServiceUtil {

    /**
     * TAG
     */
    private static final String TAG = GooglePlayServiceUtil.class.getName();

    /**
     * PLAY_SERVICES_RESOLUTION_REQUEST
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * ERROR_DIALOG_TAG
     */
    private static final String ERROR_DIALOG_TAG = "playServiceErrorDialog";

    /**
     * Check device to support Play Services APK If they don't, get Error Dialog.
     * @param	activity
     * @return boolean
     */
    @UiThread
    public static boolean checkPlayServices(Activity activity, FragmentManager fragmentManager) {

        Log.d(TAG, "Start checkPlayServices");

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS lands here and yields false. That includes the case where
        // getErrorDialog returns null and nothing is shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                Log.d(TAG, "checkPlayServices: show error dialog");
                // The request code 9000 goes with the dialog so the activity can recognise the
                // result of the resolution flow the dialog starts.
                Dialog dialog = googleApiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                if (dialog != null) {
                    GmsErrorDialogFragment.newInstance(dialog).show(fragmentManager, ERROR_DIALOG_TAG);
                }
            } else {
                Log.d(TAG, "This device is not supported.");
                // An error the user cannot resolve leaves no way forward, so the activity is
                // closed rather than left running without Play services.
                activity.finish();
            }
            Log.d(TAG, "End checkPlayServices");
            return false;
        }

        Log.d(TAG, "checkPlayServices: service is available");
        Log.d(TAG, "End checkPlayServices");

        return true;

    }

}
