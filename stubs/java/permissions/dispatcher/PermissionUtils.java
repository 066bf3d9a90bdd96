/*
 * Stand-in for permissions.dispatcher.PermissionUtils (PermissionsDispatcher 2.x), not the real library: 2.x is not
 * served and 4.x is AndroidX-only. Same checks as 2.x, on the support library the app uses.
 */
package permissions.dispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * Permission checks the generated *PermissionsDispatcher classes call.
 */
public final class PermissionUtils {

    /** Dangerous permissions added after API 1, with the API level that added them. */
    private static final Map<String, Integer> MIN_SDK_PERMISSIONS = new HashMap<>();

    static {
        MIN_SDK_PERMISSIONS.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14);
        MIN_SDK_PERMISSIONS.put("android.permission.BODY_SENSORS", 20);
        MIN_SDK_PERMISSIONS.put("android.permission.READ_CALL_LOG", 16);
        MIN_SDK_PERMISSIONS.put("android.permission.READ_EXTERNAL_STORAGE", 16);
        MIN_SDK_PERMISSIONS.put("android.permission.USE_SIP", 9);
        MIN_SDK_PERMISSIONS.put("android.permission.WRITE_CALL_LOG", 16);
        MIN_SDK_PERMISSIONS.put("android.permission.SYSTEM_ALERT_WINDOW", 23);
        MIN_SDK_PERMISSIONS.put("android.permission.WRITE_SETTINGS", 23);
    }

    private PermissionUtils() {
    }

    /**
     * True if every result is PERMISSION_GRANTED (false for none: the request was cancelled).
     *
     * @param grantResults results of onRequestPermissionsResult
     * @return whether all were granted
     */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if the app holds every permission (a permission this Android version doesn't have counts as held).
     *
     * @param context     context
     * @param permissions permissions
     * @return whether all are held
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (permissionExists(permission) && !hasSelfPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if the rationale should be shown for at least one of the permissions
     * (false once the user chose "never ask again" for all of them).
     *
     * @param activity    activity
     * @param permissions permissions
     * @return whether to show a rationale
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The app's target SDK version.
     *
     * @param context context
     * @return targetSdkVersion from the application info
     */
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    private static boolean permissionExists(String permission) {
        Integer minVersion = MIN_SDK_PERMISSIONS.get(permission);
        return minVersion == null || Build.VERSION.SDK_INT >= minVersion;
    }

    private static boolean hasSelfPermission(Context context, String permission) {
        try {
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
