package com.aldatix.smartvm.license.fragment;

import static com.aldatix.smartvm.license.fragment.Screens.confirmDialog;
import static com.aldatix.smartvm.license.fragment.Screens.device;
import static com.aldatix.smartvm.license.fragment.Screens.dialogMessage;
import static com.aldatix.smartvm.license.fragment.Screens.nextScreen;
import static com.aldatix.smartvm.license.fragment.Screens.start;
import static com.aldatix.smartvm.license.fragment.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.PurchaseActivity_;
import com.aldatix.smartvm.license.activity.UrlSchemeLaunchActivity_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A serial link (smartvm://serial?serial=...) opens UrlSchemeLaunchActivity, which sends the serial to the stub
 * server; the server issues no serials, so the activation is refused and the app leads to purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlSchemeLaunchFragmentTest {

    private Application app;
    private StubServer server;
    private AppPrefs_ prefs;

    @Before
    public void setUp() {
        app = device();
        server = StubServer.get();
        prefs = new AppPrefs_(app);
    }

    /** Opens the link the way the browser does: a VIEW intent resolved through the manifest. */
    private UrlSchemeLaunchActivity_ openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(UrlSchemeLaunchActivity_.class.getName(), info.activityInfo.name);
        return start(UrlSchemeLaunchActivity_.class, intent.setClassName(app, info.activityInfo.name));
    }

    @Test
    public void serialIsSentFormattedAndItsRefusalLeadsToPurchase() throws Exception {
        UrlSchemeLaunchActivity_ activity = openLink("smartvm://serial?serial=AB12C-3456-7890-ABCD-EF12");

        final String refused = app.getString(R.string.text_url_scheme_launch_error_start) + "(INFO_INVALID_SERIAL)";
        waitFor(() -> refused.equals(dialogMessage()));
        // a serial not in the 5-16 form ("AB12C-34567890ABCDEF12") would be refused with WARN_INPUT_PARAM
        assertTrue(server.requests().contains("POST /api/serialactivation -> 200 INFO_INVALID_SERIAL"));
        assertEquals("", prefs.ex_serial().get());
        assertEquals("", prefs.accesskey().get());

        confirmDialog();
        assertEquals(PurchaseActivity_.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void malformedSerialIsNotSentAndLeadsToPurchase() throws Exception {
        UrlSchemeLaunchActivity_ activity = openLink("smartvm://serial?serial=AB12C-3456");

        waitFor(() -> app.getString(R.string.text_url_scheme_launch_error_start).equals(dialogMessage()));
        assertTrue(server.requests().isEmpty());

        confirmDialog();
        assertEquals(PurchaseActivity_.class.getName(), nextScreen(activity));
    }
}
