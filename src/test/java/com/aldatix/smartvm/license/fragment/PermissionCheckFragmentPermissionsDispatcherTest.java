package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.PermissionCheckActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The grant-result rule of the PermissionsDispatcher replacement, through the permission screen's committed
 * dispatcher (the plain granted / denied / never-ask-again answers are in PermissionCheckFragmentTest):
 * the screen only goes on as "allowed" when every permission asked for was granted.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckFragmentPermissionsDispatcherTest {

    @Test
    public void partialOrCancelledAnswerIsNotAGrant() {
        assertEquals("denied", stateAfterAnswer(true, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED));
        assertEquals("neverAsk", stateAfterAnswer(false, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED));
        // the system cancelled the request: no results at all
        assertEquals("denied", stateAfterAnswer(true));
    }

    /** Asks from the permission screen, answers as the system does, returns the state the screen saved. */
    private static String stateAfterAnswer(boolean rationale, int... results) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        PermissionCheckActivity_ activity = Robolectric.buildActivity(PermissionCheckActivity_.class,
                PermissionCheckActivity_.intent(app).launchByTimeLine(true).get()).setup().get();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, rationale);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);

        activity.findViewById(R.id.button_permission_check).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();

        return app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("permission_state", "");
    }
}
