package com.aldatix.smartvm.license.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The timeline drawer's help pages and user registration item, for a subscriber past the first-run screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuBaseActivityTest {

    private static Intent choose(TimeLineActivity_ timeline, Menu menu, int item) {
        while (shadowOf(timeline).getNextStartedActivity() != null) {
            // what the timeline started by itself
        }
        menu.performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(timeline).getNextStartedActivity();
    }

    @Test
    public void helpPagesOpenInTheBrowserWithTheirParametersAndRegistrationOpensUserInfo() {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.get();
        server.reset();
        StubServer.Account account = server.addAccount("+12025550100");
        new AppPrefs_(app).edit().view_agreement().put(true).view_tutorial().put(true).view_permission().put(true)
                .accesskey().put(account.accessKey).secretkey().put(account.secretKey).tel_number().put(account.telNumber)
                .master_serial().put(account.masterSerial).license_str().put(account.licenseStr).apply();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        TimeLineActivity_ timeline = Robolectric.buildActivity(TimeLineActivity_.class, launch).setup().get();
        Menu menu = ((NavigationView) timeline.findViewById(R.id.navigation_time_line)).getMenu();

        String params = "/?serial=" + account.masterSerial + "&license_str=" + account.licenseStr;
        assertEquals("http://localhost:18765/web/faq.html" + params, choose(timeline, menu, R.id.menu_faq).getDataString());
        assertEquals("http://localhost:18765/web/eula.html" + params, choose(timeline, menu, R.id.menu_eula).getDataString());
        assertEquals("http://localhost:18765/web/privacy.html" + params,
                choose(timeline, menu, R.id.menu_privacy).getDataString());
        Intent inquiry = choose(timeline, menu, R.id.menu_inquiry);
        assertEquals(Intent.ACTION_VIEW, inquiry.getAction());
        String url = inquiry.getDataString();
        assertTrue(url, url.startsWith("http://localhost:18765/web/inquiry.html/?license_str=" + account.licenseStr));
        assertTrue(url, url.contains("&tel=" + Uri.encode(account.telNumber) + "&osinfo=" + Build.VERSION.RELEASE
                + "&model=" + Build.MODEL + "&ver=1.7.2_eng"));

        assertEquals(UserInfoActivity_.class.getName(),
                choose(timeline, menu, R.id.menu_user_registration).getComponent().getClassName());
    }
}
