package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.SettingGuideActivity_;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.activity.UserInfoActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 15: the JA carrier call-forwarding guide (a web page; Robolectric's WebView runs no page, so the test follows
 * the links the page would open).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingGuideFragmentTest extends SettingsScreenSupport {

    private static final String CLOSE = "smartvmclose://";

    @Before
    public void device() {
        // granted in the permission step of the first run
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("44010");
        install(new ComponentName("com.android.dialer", "com.android.dialer.Dial"), Intent.ACTION_DIAL, "tel");
    }

    private WebView guide(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView_setting_guide);
    }

    private static WebViewClient client(WebView web) {
        return shadowOf(web).getWebViewClient();
    }

    @Test
    public void drawerGuideLoadsOperatorAndNumberDialsAndCloses() {
        SettingGuideActivity_ activity = start(SettingGuideActivity_.class,
                SettingGuideActivity_.intent(app).launchByTimeLine(true).get());
        WebView web = guide(activity);

        assertEquals("http://localhost:18765/web/setting_guide/?mnc=44010&tel=09011112222",
                shadowOf(web).getLastLoadedUrl());

        assertTrue(client(web).shouldOverrideUrlLoading(web, "tel:*71"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:*71", dial.getDataString());

        assertFalse(client(web).shouldOverrideUrlLoading(web, "http://localhost:18765/web/setting_guide/step2"));
        assertFalse(activity.isFinishing());

        assertTrue(client(web).shouldOverrideUrlLoading(web, CLOSE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunGuideClosesToRegistrationOrTimeline() {
        // no web account yet: on to the account registration, told it comes from the guide
        SettingGuideActivity_ activity = start(SettingGuideActivity_.class, SettingGuideActivity_.intent(app).get());
        client(guide(activity)).shouldOverrideUrlLoading(guide(activity), CLOSE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("launchBySettingGuide", false));

        // registered user: home to the timeline
        prefs.snid().put(account.user("me@example.com", "passw0rd"));
        activity = start(SettingGuideActivity_.class, SettingGuideActivity_.intent(app).get());
        client(guide(activity)).shouldOverrideUrlLoading(guide(activity), CLOSE);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeLineActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
