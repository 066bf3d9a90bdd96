package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.NoticeSettingActivity_;
import com.aldatix.smartvm.license.activity.SettingGuideUSActivity_;
import com.aldatix.smartvm.license.activity.TelNumberRegistActivity_;
import com.aldatix.smartvm.license.service.ViaNumberVerificationService_;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 16: the US guide and its forwarding ("via number") check. The page's script is not run; the test calls the
 * "Phone" bridge as the page's buttons do and reads what the app hands back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingGuideUSFragmentTest extends SettingsScreenSupport {

    private static final String USER_NUMBER = "+12025550123";
    private static final String TOROPO_NUMBER = "2025550100";   // toropoNumber in setting.properties

    private SettingGuideUSActivity_ activity;
    private WebView web;

    @Before
    public void usAccount() {
        server.reset();
        useAccount(server.addAccount("+12025550188"));
        // granted in the permission step of the first run
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
    }

    private void openGuide() {
        activity = start(SettingGuideUSActivity_.class, SettingGuideUSActivity_.intent(app).get());
        web = (WebView) activity.findViewById(R.id.webView_setting_guide_us);
        assertEquals("http://localhost:18765/web/setting_guide", shadowOf(web).getLastLoadedUrl());
    }

    /** Calls a method of the page's "Phone" object, as the page's script would. */
    private Object phone(String method) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("Phone");
        Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true);
        return m.invoke(bridge);
    }

    @Test
    public void forwardingCheckInsertsToropoContactAndTellsThePage() throws Exception {
        account.registeredNumber(USER_NUMBER).forwardingCheck(USER_NUMBER, "OK");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        openGuide();
        assertEquals("Android", phone("GetOsType"));
        assertEquals("310260", phone("GetDeviceInfo"));
        assertEquals(account.telNumber, phone("GetTelNumber"));

        phone("ReceivedStart");

        // the TOROPO contact (raw contact, labelled number, name, photo) holds the forwarding number
        ContentValues number = shadowOf(app.getContentResolver()).getInsertStatements().get(1).getContentValues();
        assertEquals(TOROPO_NUMBER, number.getAsString(Phone.NUMBER));
        assertEquals(app.getString(R.string.text_toropo_label), number.getAsString(Phone.LABEL));

        // waiting view while the server checks; its answer comes through the SQS queue the service polls
        final ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitcher_setting_guide_us);
        assertEquals(1, switcher.getDisplayedChild());
        waitFor("service started", () -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ViaNumberVerificationService_.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ViaNumberVerificationService_.class, service).create().startCommand(0, 1);

        waitFor("page told", () -> "javascript:SMART_onComplete('');".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(0, switcher.getDisplayedChild());
        assertTrue(server.pendingQueueUrls().isEmpty());

        // the page's "next": notification settings, as the onboarding's next step
        phone("GotoNextView");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeSettingActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("launchByNotTimeLine", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelWhileTheServerChecksStartsNoCheck() throws Exception {
        account.registeredNumber(USER_NUMBER).forwardingCheck(USER_NUMBER, "OK");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        openGuide();
        phone("ReceivedStart");
        activity.findViewById(R.id.button_progress_cancel).performClick();

        Thread.sleep(1000);   // time for the server's answer
        settle();
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.viewSwitcher_setting_guide_us)).getDisplayedChild());
    }

    @Test
    public void contactsRefusedAndNoViaNumberLeadsToNumberRegistration() throws Exception {
        openGuide();
        phone("ReceivedStart");

        // the user refuses the contacts permission: no contact, the check still asks the server
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor("dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("authentication") != null);
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("authentication");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TelNumberRegistActivity_.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("showSkip", true));
    }
}
