/*
 * Stand-in for com.google.android.gms.iid.InstanceIDListenerService (play-services-gcm 8.4.0), not the real
 * library: Google Play services is not here, so a token refresh is signalled the way it signals one, by starting
 * the app's service with the intent its manifest declares (action com.google.android.gms.iid.InstanceID).
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class of a service told when the app's Instance ID tokens must be refreshed (stand-in).
 */
public class InstanceIDListenerService extends Service {

    /** Action of the intent that signals a token refresh. */
    public static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called when the tokens must be fetched again with {@link InstanceID#getToken}.
     */
    public void onTokenRefresh() {
    }
}
