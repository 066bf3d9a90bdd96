/*
 * Stand-in for com.google.android.gms.iid.InstanceID (play-services-gcm 8.4.0), not the real library:
 * there is no Instance ID server here, so a token is derived from its arguments and the device.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app instance's identity (stand-in).
 * The instance ID is derived from the package name and the device's ANDROID_ID; a token is
 * {@code <instance id>:APA91b<digest of instance id, authorized entity and scope>}, so the same arguments on the
 * same device always give the same token and other arguments or another device give another one.
 */
public class InstanceID {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String packageName;
    private final String androidId;

    private InstanceID(String packageName, String androidId) {
        this.packageName = packageName;
        this.androidId = androidId;
    }

    /**
     * Returns the instance ID of the app on this device.
     *
     * @param context a context of the app
     * @return the instance ID
     */
    public static InstanceID getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new InstanceID(appContext.getPackageName(), androidId == null ? "" : androidId);
    }

    /**
     * Returns a token that authorizes an entity (a sender ID) to act on behalf of this app instance.
     *
     * @param authorizedEntity the sender ID
     * @param scope            the scope, e.g. {@code GoogleCloudMessaging.INSTANCE_ID_SCOPE}
     * @param extras           options (unused)
     * @return the token
     * @throws IOException "INVALID_PARAMETERS" when the entity or the scope is empty, as the real server answers
     */
    public String getToken(String authorizedEntity, String scope, android.os.Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String id = getId();
        return id + ":APA91b" + digest(id + "\n" + authorizedEntity + "\n" + scope);
    }

    /**
     * The instance ID: 11 characters, stable for this app on this device.
     *
     * @return the instance ID
     */
    public String getId() {
        return digest(packageName + "\n" + androidId).substring(0, 11);
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
