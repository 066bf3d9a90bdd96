package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.PermissionCheckActivity_;
import com.aldatix.smartvm.license.activity.PurchaseActivity_;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.activity.TutorialActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The permission check after the tutorial's "start now" and from the drawer: each answer to the system's
 * contacts + phone-state request (this is the US build, so the purchase comes next).
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckFragmentTest extends AccountScreenSupport {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};

    /** Tutorial "start now", then the permission screen's button. */
    private PermissionCheckActivity_ askFromTutorial() {
        TutorialActivity_ tutorial = start(TutorialActivity_.class, TutorialActivity_.intent(app).get());
        tutorial.findViewById(R.id.button_intro_new_start).performClick();
        return tap(start(PermissionCheckActivity_.class, next(tutorial, PermissionCheckActivity_.class)));
    }

    /** The drawer's "permission" item, then the button. */
    private PermissionCheckActivity_ askFromDrawer() {
        return tap(start(PermissionCheckActivity_.class, PermissionCheckActivity_.intent(app).launchByTimeLine(true).get()));
    }

    private PermissionCheckActivity_ tap(PermissionCheckActivity_ check) {
        check.findViewById(R.id.button_permission_check).performClick();
        assertTrue(prefs.view_permission().get());
        return check;
    }

    /** The system's answer to the request; {@code rationale}: it would still ask again. */
    private static void answer(PermissionCheckActivity_ check, int result, boolean rationale) {
        for (String permission : PERMISSIONS) {
            shadowOf(check.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
            if (result == PackageManager.PERMISSION_GRANTED) {
                shadowOf(check.getApplication()).grantPermissions(permission);
            }
        }
        ShadowActivity.PermissionsRequest request = shadowOf(check).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        check.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        assertTrue(check.isFinishing());
    }

    @Test
    public void allowedLeadsToThePurchase() {
        PermissionCheckActivity_ check = askFromTutorial();
        answer(check, PackageManager.PERMISSION_GRANTED, false);
        assertEquals("allow", prefs.permission_state().get());
        next(check, PurchaseActivity_.class);
    }

    @Test
    public void deniedLeadsToThePurchaseAndIsAskedAgainFromTheDrawer() {
        PermissionCheckActivity_ check = askFromTutorial();
        answer(check, PackageManager.PERMISSION_DENIED, true);
        assertEquals("denied", prefs.permission_state().get());
        next(check, PurchaseActivity_.class);

        assertArrayEquals(PERMISSIONS, shadowOf(askFromDrawer()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void neverAskAgainLeadsToThePurchaseAndThenToTheAppSettings() {
        PermissionCheckActivity_ check = askFromTutorial();
        answer(check, PackageManager.PERMISSION_DENIED, false);
        assertEquals("neverAsk", prefs.permission_state().get());
        next(check, PurchaseActivity_.class);

        Intent settings = shadowOf(askFromDrawer()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void grantedFromTheDrawerGoesBackToTheTimeline() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        PermissionCheckActivity_ check = askFromDrawer();
        assertEquals("allow", prefs.permission_state().get());
        Intent timeline = next(check, TimeLineActivity_.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, timeline.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(check.isFinishing());
    }
}
