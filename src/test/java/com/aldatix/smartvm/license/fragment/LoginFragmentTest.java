package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.LoginActivity_;
import com.aldatix.smartvm.license.activity.PermissionCheckActivity_;
import com.aldatix.smartvm.license.activity.TutorialActivity_;
import com.aldatix.smartvm.license.util.PasswordSecureUtil_;
import com.aldatix.smartvm.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Login from the tutorial's "login" button (started for result, so the screen knows who called it),
 * against accounts seeded in the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends AccountScreenSupport {

    private static final String MAIL = "owner@example.com";
    private static final String PASSWORD = "secret12";

    private LoginActivity_ openFromTutorial() {
        TutorialActivity_ tutorial = start(TutorialActivity_.class, TutorialActivity_.intent(app).get());
        tutorial.findViewById(R.id.button_intro_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(tutorial).getNextStartedActivityForResult();
        assertEquals(LoginActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);

        ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class, started.intent);
        shadowOf(controller.get()).setCallingActivity(tutorial.getComponentName());
        LoginActivity_ login = controller.setup().get();
        idle();
        return login;
    }

    private static void login(LoginActivity_ login, String mail, String password) {
        type(login.getWindow().getDecorView(), R.id.editText_login_mail, mail);
        type(login.getWindow().getDecorView(), R.id.editText_login_password, password);
        login.findViewById(R.id.button_login_execute).performClick();
    }

    @Test
    public void loginWithTheSeededAccountStoresItsKeysAndGoesOnToThePermissionCheck() {
        StubServer.Account account = server.addAccount("+12025550100");
        String snid = account.user(MAIL, PASSWORD);
        prefs.test_tel_number().put("+12025550199");

        final LoginActivity_ login = openFromTutorial();
        login(login, MAIL, PASSWORD);
        waitFor("login finished", login::isFinishing);

        assertFalse(prefs.accesskey().get().isEmpty());
        assertEquals(account.telNumber, prefs.tel_number().get());
        assertEquals(account.masterSerial, prefs.master_serial().get());
        assertEquals(account.licenseStr, prefs.license_str().get());
        assertEquals(snid, prefs.snid().get());
        assertEquals(MAIL, prefs.mailaddress().get());
        assertEquals(PASSWORD, PasswordSecureUtil_.getInstance_(app).decryptString(prefs.password().get()));
        assertFalse(prefs.test_tel_number().exists());
        assertTrue(prefs.view_tutorial().get());
        assertNotLogged(PASSWORD);
        next(login, PermissionCheckActivity_.class);
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusalAndTheReminderOpensTheReminderPage() {
        server.addAccount("+12025550100").user(MAIL, PASSWORD);

        final LoginActivity_ login = openFromTutorial();
        login(login, MAIL, "wrong123");
        String refusal = login.getString(R.string.text_login_invalid_user_error);
        waitFor("refusal shown", () -> refusal.equals(snackbar(login)));

        assertEquals(1, requestsTo("/login"));
        assertFalse(prefs.accesskey().exists());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.textView_login_reminder).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://localhost:18765/web/reminder.html"), browser.getData());
    }

    @Test
    public void anEmptyOrTooShortPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity_ login = openFromTutorial();

        login(login, MAIL, "");
        settle();
        assertEquals(login.getString(R.string.text_login_error_empty), snackbar(login));
        login(login, MAIL, "abc12");
        settle();
        assertEquals(login.getString(R.string.text_user_regist_password_length_error), snackbar(login));

        assertEquals(0, ((ViewSwitcher) login.findViewById(R.id.viewSwitcher_login)).getDisplayedChild());
        assertEquals(0, requestsTo("/login"));
    }
}
