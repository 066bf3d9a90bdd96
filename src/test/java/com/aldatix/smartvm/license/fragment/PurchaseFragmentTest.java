package com.aldatix.smartvm.license.fragment;

import static com.aldatix.smartvm.license.fragment.Screens.click;
import static com.aldatix.smartvm.license.fragment.Screens.device;
import static com.aldatix.smartvm.license.fragment.Screens.dialogMessage;
import static com.aldatix.smartvm.license.fragment.Screens.nextScreen;
import static com.aldatix.smartvm.license.fragment.Screens.start;
import static com.aldatix.smartvm.license.fragment.Screens.text;
import static com.aldatix.smartvm.license.fragment.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.IdentificationActivity_;
import com.aldatix.smartvm.license.activity.PurchaseActivity_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.stub.PlayStandIns;
import com.aldatix.smartvm.stub.StubServer;
import com.android.vending.billing.InAppBillingService;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The purchase screen (US build) against the unpaid store stand-in and the stub server, which refuses every
 * Play Store receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFragmentTest {

    private static final String SKU = "smartvm_start";

    private Application app;
    private StubServer server;
    private AppPrefs_ prefs;

    @Before
    public void setUp() {
        app = device();
        server = StubServer.get();
        PlayStandIns.registerBillingStore(app);
        InAppBillingService.addProduct(SKU, "subs", "$4.99", 4990000L, "USD", "SmartVM", "SmartVM monthly");
        prefs = new AppPrefs_(app);
    }

    /** Opens the screen and waits for the store's price on the purchase button. */
    private PurchaseActivity_ open(boolean reopen) throws Exception {
        final PurchaseActivity_ activity =
                start(PurchaseActivity_.class, PurchaseActivity_.intent(app).invisibleTestButton(reopen).get());
        final String label = app.getString(reopen ? R.string.button_purchase_purchase_reopen : R.string.button_purchase_purchase);
        waitFor(() -> text(activity, R.id.button_purchase_purchase).equals(label + " ($4.99)"));
        return activity;
    }

    /** Buys through the store's buy intent; the Play screen answers with the purchase the test adds to the store. */
    private void buyAndExpectRefusal(PurchaseActivity_ activity, String resultCode) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.button_purchase_purchase);
        waitFor(() -> shadow.getLastIntentSenderRequest() != null);
        assertEquals(2000, shadow.getLastIntentSenderRequest().requestCode);

        String purchase = InAppBillingService.addPurchase(app.getPackageName(), SKU, "subs", "GPA.0001", "token-0001",
                new Date().getTime(), "", true);
        shadow.callOnActivityResult(2000, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase));

        final String refused = app.getString(R.string.text_purchase_completion_error) + "(" + resultCode + ")";
        waitFor(() -> refused.equals(dialogMessage()));
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void unpaidStoreShowsPriceAndTheServerRefusesTheNewPurchase() throws Exception {
        PurchaseActivity_ activity = open(false);
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_purchase_restoration));
        assertEquals(View.GONE, visibility(activity, R.id.button_purchase_test));
        assertEquals(View.GONE, visibility(activity, R.id.button_purchase_others));

        buyAndExpectRefusal(activity, "ERR_VERIFY_TOKEN");
        assertTrue(server.requests().contains("POST /api/playstoreactivation -> 200 ERR_VERIFY_TOKEN"));
        assertEquals("", prefs.accesskey().get());
        assertEquals("", prefs.license_str().get());
    }

    @Test
    public void reopenAfterExpiryResumesWithTheAccountsKeyAndIsRefused() throws Exception {
        StubServer.Account account = server.addAccount("+12125550100", StubServer.LICENCE_INVALID, new Date());
        prefs.accesskey().put(account.accessKey);
        prefs.secretkey().put(account.secretKey);

        PurchaseActivity_ activity = open(true);
        assertEquals(View.GONE, visibility(activity, R.id.button_purchase_restoration));
        assertEquals(View.GONE, visibility(activity, R.id.textView_purchase_covenanted));

        buyAndExpectRefusal(activity, "WARN_VERIFY_RECEIPT");
        assertTrue(server.requests().contains("POST /api/playstoreresume -> 200 WARN_VERIFY_RECEIPT"));
    }

    @Test
    public void restoreWithNothingPurchasedGoesToIdentification() throws Exception {
        PurchaseActivity_ activity = open(false);

        click(activity, R.id.button_purchase_restoration);

        assertEquals(IdentificationActivity_.class.getName(), nextScreen(activity));
        assertEquals("", prefs.license_str().get());
    }
}
