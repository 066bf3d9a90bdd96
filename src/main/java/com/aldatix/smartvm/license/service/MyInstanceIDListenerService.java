/*
 * When the instance ID token is refreshed, this starts the registration service so the new token
 * is fetched, sent to the server and subscribed.
 */
package com.aldatix.smartvm.license.service;

import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    private static final String TAG = MyInstanceIDListenerService.class.getName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Log.d(TAG, "Refresh token");

        RegistrationIntentService_.intent(getApplicationContext()).start();
    }
}
