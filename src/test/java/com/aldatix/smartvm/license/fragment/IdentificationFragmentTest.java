package com.aldatix.smartvm.license.fragment;

import static com.aldatix.smartvm.license.fragment.Screens.click;
import static com.aldatix.smartvm.license.fragment.Screens.device;
import static com.aldatix.smartvm.license.fragment.Screens.nextScreen;
import static com.aldatix.smartvm.license.fragment.Screens.nextStarted;
import static com.aldatix.smartvm.license.fragment.Screens.start;
import static com.aldatix.smartvm.license.fragment.Screens.text;
import static com.aldatix.smartvm.license.fragment.Screens.type;
import static com.aldatix.smartvm.license.fragment.Screens.waitFor;
import static com.aldatix.smartvm.license.fragment.Screens.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.ConfirmationCompletionFromIdentificationActivity_;
import com.aldatix.smartvm.license.activity.ConfirmationNumberFromIdentificationActivity_;
import com.aldatix.smartvm.license.activity.IdentificationActivity_;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * US: identifying an existing account on a new phone by one of its registered numbers (restore with nothing
 * purchased leads here). The user refuses the SMS permission and types the code.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentificationFragmentTest {

    private static final String NUMBER = "+16465550123";

    private Application app;
    private StubServer server;
    private AppPrefs_ prefs;
    private IdentificationActivity_ activity;

    @Before
    public void setUp() {
        app = device();
        server = StubServer.get();
        prefs = new AppPrefs_(app);
        activity = start(IdentificationActivity_.class, IdentificationActivity_.intent(app).get());
    }

    /** Types the number, asks for a code and refuses the SMS permission the screen requests. */
    private void askForCode() throws Exception {
        type(activity, R.id.editText_identification_number, "646-555-0123");
        click(activity, R.id.button_identification_execute);
        final ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.getLastRequestedPermission() != null);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void existingAccountIsIdentifiedByCodeAndItsKeysStored() throws Exception {
        StubServer.Account account = server.addAccount("+12125550100").registeredNumber(NUMBER);

        askForCode();
        Intent next = nextStarted(activity);
        assertEquals(NUMBER, next.getStringExtra("telNumber"));

        Activity confirmation = start(ConfirmationNumberFromIdentificationActivity_.class, next);
        type(confirmation, R.id.editText_confirmationNumberFromId_edit, server.lastConfirmationCode(NUMBER));
        click(confirmation, R.id.button_confirmationNumberFromId_next);

        next = nextStarted(confirmation);
        assertTrue(prefs.accesskey().get().startsWith("AK"));
        assertEquals(account.licenseStr, prefs.license_str().get());
        assertEquals(account.masterSerial, prefs.master_serial().get());
        assertEquals(account.telNumber, prefs.tel_number().get());
        assertTrue(prefs.tel_setting().get());

        Activity completion = start(ConfirmationCompletionFromIdentificationActivity_.class, next);
        assertTrue(text(completion, R.id.textView_confirmationCompFromId_description).contains("(646) 555-0123"));
        click(completion, R.id.button_confirmationCompFromId_next);
        assertEquals(TimeLineActivity_.class.getName(), nextScreen(completion));
    }

    @Test
    public void unknownNumberShowsTheServersAnswer() throws Exception {
        askForCode();

        waitForSnackbar(activity, app.getString(R.string.text_identification_registered_error));
        assertTrue(server.requests().contains("POST /api/identification -> 200 INFO_NOT_REGISTERED"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", prefs.accesskey().get());
    }
}
