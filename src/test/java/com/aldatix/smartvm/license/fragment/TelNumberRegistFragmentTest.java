package com.aldatix.smartvm.license.fragment;

import static com.aldatix.smartvm.license.fragment.Screens.click;
import static com.aldatix.smartvm.license.fragment.Screens.device;
import static com.aldatix.smartvm.license.fragment.Screens.confirmDialog;
import static com.aldatix.smartvm.license.fragment.Screens.dialogMessage;
import static com.aldatix.smartvm.license.fragment.Screens.nextScreen;
import static com.aldatix.smartvm.license.fragment.Screens.nextStarted;
import static com.aldatix.smartvm.license.fragment.Screens.start;
import static com.aldatix.smartvm.license.fragment.Screens.text;
import static com.aldatix.smartvm.license.fragment.Screens.type;
import static com.aldatix.smartvm.license.fragment.Screens.waitFor;
import static com.aldatix.smartvm.license.fragment.Screens.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.ConfirmationCompletionFromTelNumberActivity_;
import com.aldatix.smartvm.license.activity.ConfirmationNumberFromTelNumberActivity_;
import com.aldatix.smartvm.license.activity.SettingGuideUSActivity_;
import com.aldatix.smartvm.license.activity.TelNumberRegistActivity_;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.broadcast.SmsMessageReceiver;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.stub.StubServer;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * US: registering this phone's number for a paying account, with the code the stub server "sends".
 */
@RunWith(RobolectricTestRunner.class)
public class TelNumberRegistFragmentTest {

    private static final String NUMBER = "+16465550123";

    private Application app;
    private StubServer server;
    private StubServer.Account account;
    private AppPrefs_ prefs;

    @Before
    public void setUp() {
        app = device();
        server = StubServer.get();
        account = server.addAccount("+12125550100");
        prefs = new AppPrefs_(app);
        prefs.accesskey().put(account.accessKey);
        prefs.secretkey().put(account.secretKey);
        prefs.tel_setting().put(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
    }

    private TelNumberRegistActivity_ numberScreen(boolean showSkip) {
        TelNumberRegistActivity_ activity =
                start(TelNumberRegistActivity_.class, TelNumberRegistActivity_.intent(app).showSkip(showSkip).get());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The number screen as purchase / the timeline open it; returns the code screen it opens. */
    private ConfirmationNumberFromTelNumberActivity_ registerNumber() throws Exception {
        TelNumberRegistActivity_ activity = numberScreen(true);
        type(activity, R.id.editText_telNumberRegist_number, "(646) 555-0123");
        click(activity, R.id.button_telNumberRegist_next);

        Intent next = nextStarted(activity);
        assertEquals(NUMBER, next.getStringExtra("telNumber"));
        return start(ConfirmationNumberFromTelNumberActivity_.class, next);
    }

    @Test
    public void numberIsRegisteredWithTheCodeFromTheSms() throws Exception {
        ConfirmationNumberFromTelNumberActivity_ confirmation = registerNumber();
        assertEquals(Integer.valueOf(0), server.lastConfirmationChannel(NUMBER));
        assertTrue(text(confirmation, R.id.textView_confirmationNumberFromTel_description).contains("(646) 555-0123"));

        String code = server.lastConfirmationCode(NUMBER);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("SmartVM code: " + code)}).putExtra("format", "3gpp"));

        Intent next = nextStarted(confirmation);
        assertEquals(code, text(confirmation, R.id.editText_confirmationNumberFromTel_edit));
        // the code read from the SMS is broadcast to this app alone
        assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> SmsMessageReceiver.ACTION_CONFIRMATION_BY_SMS.equals(sent.getAction()))
                .findFirst().get().getPackage());
        assertTrue(account.registeredNumbers().contains(NUMBER));

        Activity completion = start(ConfirmationCompletionFromTelNumberActivity_.class, next);
        assertTrue(text(completion, R.id.textView_confirmationCompFromTel_description).contains("(646) 555-0123"));
        click(completion, R.id.button_confirmationCompFromTel_next);

        assertEquals(SettingGuideUSActivity_.class.getName(), nextScreen(completion));
        assertFalse(prefs.tel_setting().get());
    }

    @Test
    public void wrongCodeIsRefusedAndACallAsksTheServerAgain() throws Exception {
        ConfirmationNumberFromTelNumberActivity_ confirmation = registerNumber();

        type(confirmation, R.id.editText_confirmationNumberFromTel_edit,
                "000000".equals(server.lastConfirmationCode(NUMBER)) ? "111111" : "000000");
        click(confirmation, R.id.button_confirmationNumberFromTel_next);
        waitForSnackbar(confirmation, app.getString(R.string.text_confirmation_number_token_error));
        assertFalse(account.registeredNumbers().contains(NUMBER));

        click(confirmation, R.id.button_confirmationNumberFromTel_call);
        waitFor(() -> Integer.valueOf(1).equals(server.lastConfirmationChannel(NUMBER)));
        assertNull(shadowOf(confirmation).getNextStartedActivity());
    }

    @Test
    public void skipInTheMenuLeavesRegistrationForTheTimeline() throws Exception {
        assertNull(toolbarMenu(numberScreen(false)).findItem(R.id.menu_skip));

        TelNumberRegistActivity_ activity = numberScreen(true);
        assertTrue(toolbarMenu(activity).performIdentifierAction(R.id.menu_skip, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.text_tel_number_regist_skip), dialogMessage());
        confirmDialog();

        assertEquals(TimeLineActivity_.class.getName(), nextScreen(activity));
        assertFalse(prefs.tel_setting().get());
    }

    private static Menu toolbarMenu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar_tel_number_regist)).getMenu();
    }

    /** A GSM SMS-DELIVER PDU (7-bit default alphabet) from "12345" with {@code body}, as the radio hands it over. */
    private static byte[] deliverPdu(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        for (int b : new int[] {0, 4, 5, 0x81, 0x21, 0x43, 0xF5, 0, 0, 0x52, 0x10, 0x01, 0x21, 0x43, 0x65, 0, body.length()}) {
            pdu.write(b);
        }
        byte[] packed = new byte[(body.length() * 7 + 7) / 8];
        for (int i = 0, bit = 0; i < body.length(); i++, bit += 7) {
            packed[bit / 8] |= (byte) (body.charAt(i) << (bit % 8));
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (body.charAt(i) >> (8 - bit % 8));
            }
        }
        pdu.write(packed, 0, packed.length);
        return pdu.toByteArray();
    }
}
