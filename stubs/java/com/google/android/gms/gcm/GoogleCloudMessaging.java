/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm 8.4.0), not the real library:
 * play-services-gcm is not served, so only the member the app uses is here.
 */
package com.google.android.gms.gcm;

/**
 * Google Cloud Messaging constants (stand-in).
 */
public class GoogleCloudMessaging {

    /** Scope of an Instance ID token that GCM delivers to (same value as the real library). */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
