package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.activity.UserInfoActivity_;
import com.aldatix.smartvm.license.activity.UserRegistActivity_;
import com.aldatix.smartvm.license.util.PasswordSecureUtil_;
import com.aldatix.smartvm.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * User info and registration as the drawer opens them, for a subscriber whose device key the app holds
 * (as a purchase leaves it), against the stub server's users and its XML login check.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRegistFragmentTest extends AccountScreenSupport {

    private static final String MAIL = "owner@example.com";
    private static final String PASSWORD = "secret12";

    private StubServer.Account account;

    @Before
    public void subscriber() {
        account = server.addAccount("+12025550100");
        prefs.edit().accesskey().put(account.accessKey).secretkey().put(account.secretKey)
                .master_serial().put(account.masterSerial).license_str().put(account.licenseStr).apply();
    }

    /** User info (no snid yet: the invitation to register) → "register". */
    private UserRegistActivity_ openRegistration() {
        UserInfoActivity_ info = start(UserInfoActivity_.class, UserInfoActivity_.intent(app).get());
        info.findViewById(R.id.button_user_info_regist).performClick();
        return start(UserRegistActivity_.class, next(info, UserRegistActivity_.class));
    }

    private static View page(UserRegistActivity_ regist, Class<? extends Fragment> type) {
        for (Fragment fragment : regist.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static void fill(View page, String mail, String mailAgain, String password) {
        type(page, R.id.editText_user_regist_mail, mail);
        if (mailAgain != null) {
            type(page, R.id.editText_user_regist_mail_verif, mailAgain);
        }
        type(page, R.id.editText_user_regist_password, password);
        page.findViewById(R.id.button_user_regist).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the server's snid, checks what was stored, confirms the dialog: back to the timeline. */
    private void registered(UserRegistActivity_ regist) {
        waitFor("registered", () -> account.snid() != null && ShadowDialog.getLatestDialog() != null);
        assertEquals(account.snid(), prefs.snid().get());
        assertEquals(MAIL, prefs.mailaddress().get());
        assertEquals(PASSWORD, PasswordSecureUtil_.getInstance_(app).decryptString(prefs.password().get()));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent timeline = next(regist, TimeLineActivity_.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, timeline.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(regist.isFinishing());
    }

    @Test
    public void aNewAccountIsRegisteredAndUserInfoShowsItsAddressFromTheXmlService() {
        UserRegistActivity_ regist = openRegistration();
        fill(page(regist, NewUserRegistFragment_.class), MAIL, MAIL, PASSWORD);
        registered(regist);

        View info = start(UserInfoActivity_.class, UserInfoActivity_.intent(app).get()).getWindow().getDecorView();
        waitFor("address shown", () -> MAIL.equals(text(info, R.id.textView_snid)));
        assertEquals(1, requestsTo("/ec/login_chk"));
        assertEquals("1.7.2_eng", text(info, R.id.textView_version));
        assertEquals(Build.MODEL, text(info, R.id.textView_model));
        assertEquals(Build.VERSION.RELEASE, text(info, R.id.textView_os_version));
        assertNotLogged(PASSWORD);
    }

    @Test
    public void userInfoFallsBackToTheStoredAddressWhenTheXmlServiceRefuses() {
        prefs.edit().snid().put(account.user(MAIL, PASSWORD)).mailaddress().put("stored@example.com")
                .password().put(PasswordSecureUtil_.getInstance_(app).encryptString("changed99")).apply();

        View info = start(UserInfoActivity_.class, UserInfoActivity_.intent(app).get()).getWindow().getDecorView();
        waitFor("stored address shown", () -> "stored@example.com".equals(text(info, R.id.textView_snid)));
        assertEquals(1, requestsTo("/ec/login_chk"));
    }

    @Test
    public void userInfoRecreatedByARotationShowsOneForm() {
        UserInfoActivity_ info = Robolectric.buildActivity(UserInfoActivity_.class, UserInfoActivity_.intent(app).get())
                .setup().recreate().get();
        idle();
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.layout_user_info)).getChildCount());
    }

    @Test
    public void anExistingAccountIsLinked() {
        server.addWebUser(MAIL, PASSWORD);
        UserRegistActivity_ regist = openRegistration();
        ((TabLayout) regist.findViewById(R.id.tabLayout_user_regist)).getTabAt(1).select();
        idle();
        fill(page(regist, ExistUserRegistFragment_.class), MAIL, null, PASSWORD);
        registered(regist);
    }

    @Test
    public void anAddressAlreadyRegisteredSwitchesToTheExistingUserTabFilledIn() {
        server.addWebUser(MAIL, PASSWORD);
        UserRegistActivity_ regist = openRegistration();
        ViewPager pager = (ViewPager) regist.findViewById(R.id.viewPager_user_regist);
        fill(page(regist, NewUserRegistFragment_.class), MAIL, MAIL, PASSWORD);

        String exists = regist.getString(R.string.text_user_regist_user_exists);
        waitFor("existing-user tab", () -> pager.getCurrentItem() == 1 && exists.equals(snackbar(regist)));
        View existing = page(regist, ExistUserRegistFragment_.class);
        assertEquals(MAIL, text(existing, R.id.editText_user_regist_mail));
        assertEquals(PASSWORD, text(existing, R.id.editText_user_regist_password));
        assertFalse(prefs.snid().exists());
    }

    @Test
    public void mismatchedAddressesOrABadPasswordAreRefusedBeforeAnyRequest() {
        UserRegistActivity_ regist = openRegistration();
        View page = page(regist, NewUserRegistFragment_.class);

        fill(page, MAIL, "other@example.com", PASSWORD);
        settle();
        assertEquals(regist.getString(R.string.text_user_regist_mail_equals_error), snackbar(regist));
        fill(page, MAIL, MAIL, "abc");
        settle();
        assertEquals(regist.getString(R.string.text_user_regist_password_length_error), snackbar(regist));
        assertEquals(0, requestsTo("/registernewuser"));
    }

    @Test
    public void theTermsLinksOpenTheEulaPagesWithSerialAndLicence() {
        UserRegistActivity_ regist = openRegistration();
        TextView terms = (TextView) page(regist, NewUserRegistFragment_.class).findViewById(R.id.textView_user_regist_terms);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);

        String params = "/?serial=" + account.masterSerial + "&license_str=" + account.licenseStr;
        links[0].onClick(terms);
        assertEquals("http://localhost:18765/web/eula.html" + params, shadowOf(regist).getNextStartedActivity().getDataString());
        links[1].onClick(terms);
        assertEquals("http://localhost:18765/web/mypage_eula.html" + params,
                shadowOf(regist).getNextStartedActivity().getDataString());
    }
}
