package com.aldatix.smartvm.license.fragment;

import static com.aldatix.smartvm.license.fragment.Screens.click;
import static com.aldatix.smartvm.license.fragment.Screens.device;
import static com.aldatix.smartvm.license.fragment.Screens.start;
import static com.aldatix.smartvm.license.fragment.Screens.type;
import static com.aldatix.smartvm.license.fragment.Screens.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.TestStartActivity_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JA trial with a test number (TestStartActivity, as the purchase screen's test button opens it): the stub
 * server confirms no caller number, so every trial is refused and the app stays out of test mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TestStartFragmentTest {

    private Application app;
    private StubServer server;
    private AppPrefs_ prefs;
    private TestStartActivity_ activity;

    @Before
    public void setUp() {
        app = device();
        server = StubServer.get();
        prefs = new AppPrefs_(app);
        activity = start(TestStartActivity_.class, TestStartActivity_.intent(app).get());
    }

    @Test
    public void refusedTrialsAreShownAndTestModeNotEntered() throws Exception {
        click(activity, R.id.button_test_start_next);
        waitForSnackbar(activity, app.getString(R.string.text_test_start_empty_error));
        assertTrue(server.requests().isEmpty());

        type(activity, R.id.editText_test_tel_number, "090-1234-5678");
        click(activity, R.id.button_test_start_next);
        waitForSnackbar(activity, app.getString(R.string.text_test_start_invalid_error));
        assertTrue(server.requests().contains("POST /api/trialactivation -> 200 INFO_INVALID_CALLER_NUMBER"));

        // a number the server already serves matches only in API format (+81 without the leading 0)
        server.addAccount("+819012345678");
        click(activity, R.id.button_test_start_next);
        waitForSnackbar(activity, app.getString(R.string.text_test_start_in_use_error));

        assertEquals("", prefs.test_tel_number().get());
        assertEquals("", prefs.accesskey().get());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
