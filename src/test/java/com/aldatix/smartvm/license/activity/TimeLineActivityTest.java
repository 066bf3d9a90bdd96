package com.aldatix.smartvm.license.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.dialog.ExpiredDialogFragment;
import com.aldatix.smartvm.license.dialog.LicenseTerminatedDialogFragment;
import com.aldatix.smartvm.license.dialog.NotCompBuyItemErrorDialogFragment;
import com.aldatix.smartvm.license.dialog.RateDialogFragment;
import com.aldatix.smartvm.license.dialog.TimeLineTestFinishDialogFragment;
import com.aldatix.smartvm.license.model.MessageDataModel;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.timeline.MessageAdapter;
import com.aldatix.smartvm.stub.StubServer;
import com.android.vending.billing.InAppBillingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The timeline, opened from the launcher against the stub server: list, paging, swipe menus, licence gate, drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLineActivityTest {

    private static final String PKG = "com.aldatix.smartvm.license";

    private Application app;
    private StubServer server;
    private AppPrefs_ prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.get();
        server.reset();
        InAppBillingService.reset();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.PACKAGE_VENDING),
                new ComponentName(InAppBillingService.PACKAGE_VENDING, InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(null));
        prefs = new AppPrefs_(app);
        prefs.view_agreement().put(true);
        prefs.view_tutorial().put(true);
        prefs.view_permission().put(true);
    }

    /** An account whose keys and licence the app holds, with {@code count} messages. */
    private StubServer.Account account(String licenceState, int count) {
        StubServer.Account account = server.addAccount("+819012345678", licenceState, new Date());
        prefs.accesskey().put(account.accessKey);
        prefs.secretkey().put(account.secretKey);
        prefs.license_str().put(account.licenseStr);
        for (int i = 0; i < count; i++) {
            server.addMessage(account, "+8131234" + (5000 + i), new Date(), "jpn-JPN", "message " + i,
                    StubServer.wav(1)).caller("Caller", String.valueOf(i));
        }
        return account;
    }

    private TimeLineActivity_ launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(TimeLineActivity_.class, launcher).setup().get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static RecyclerView list(TimeLineActivity_ activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView_timeline);
    }

    private static Callable<Boolean> listHas(TimeLineActivity_ activity, int count) {
        return () -> list(activity).getAdapter().getItemCount() == count && list(activity).getChildCount() > 0;
    }

    private static Fragment dialog(TimeLineActivity_ activity, String tag) throws Exception {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The activity the screen started last (Robolectric hands the newest out first); older ones are dropped. */
    private static Intent startedActivity(TimeLineActivity_ activity) {
        Intent latest = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
        return latest;
    }

    private static void tap(RecyclerView list, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void licensedAccountSeesItsMessagesAndOpensOne() throws Exception {
        account(StubServer.LICENCE_VALID, 2);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        TimeLineActivity_ activity = launch();
        waitFor(listHas(activity, 2));
        // the contacts upload and the voice pre-download are started
        List<String> services = new ArrayList<>();
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            services.add(String.valueOf(next.getComponent()));
            if (next.hasExtra("messageDataList")) {
                assertEquals(2, ((List<?>) next.getSerializableExtra("messageDataList")).size());
            }
        }
        assertTrue(services.toString(), services.toString().contains("service.AddressUploadService_")
                && services.toString().contains("service.MessageDataBackgroundService_"));

        View first = list(activity).getChildAt(0);
        assertEquals("Caller 1", ((TextView) first.findViewById(R.id.textView_title_tile)).getText().toString());
        assertEquals("message 1", ((TextView) first.findViewById(R.id.textView_message_message)).getText().toString());
        tap(list(activity), first);

        Intent message = startedActivity(activity);
        assertEquals(MessageActivity_.class.getName(), message.getComponent().getClassName());
        assertEquals("message 1", ((MessageDataModel) message.getSerializableExtra("message")).message);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        account(StubServer.LICENCE_VALID, 35);

        TimeLineActivity_ activity = launch();
        waitFor(listHas(activity, 30));
        list(activity).scrollBy(0, 100000);
        waitFor(listHas(activity, 35));
    }

    @Test
    public void swipeDeleteRemovesTheMessageOnTheServer() throws Exception {
        StubServer.Account account = account(StubServer.LICENCE_VALID, 2);
        long newest = account.messages().get(0).id;

        TimeLineActivity_ activity = launch();
        waitFor(listHas(activity, 2));
        list(activity).getChildAt(0).findViewById(R.id.layout_message_delete).performClick();

        waitFor(listHas(activity, 1));
        assertTrue(server.message(newest).isDeleted());
    }

    @Test
    public void swipeForwardSharesTheVoiceFile() throws Exception {
        account(StubServer.LICENCE_VALID, 1);
        // a mail app that can send audio is installed
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(mail);
        IntentFilter sendAudio = new IntentFilter(Intent.ACTION_SEND);
        sendAudio.addDataType("audio/*");
        packages.addIntentFilterForActivity(mail, sendAudio);

        TimeLineActivity_ activity = launch();
        waitFor(listHas(activity, 1));
        list(activity).getChildAt(0).findViewById(R.id.layout_message_forward).performClick();

        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("message 0", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri voice = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PKG + ".fileprovider", voice.getAuthority());
        Cursor file = app.getContentResolver().query(voice, new String[] {OpenableColumns.SIZE}, null, null, null);
        assertTrue(file.moveToFirst());
        assertEquals(StubServer.wav(1).length, file.getLong(0));
        file.close();
    }

    @Test
    public void theGatesSendToTheAgreementAndWithoutLicenceToPurchase() throws Exception {
        prefs.view_agreement().put(false);
        TimeLineActivity_ first = launch();
        assertTrue(first.isFinishing());
        assertEquals(AgreementActivity_.class.getName(), startedActivity(first).getComponent().getClassName());

        prefs.view_agreement().put(true);
        TimeLineActivity_ unlicensed = launch();
        waitFor(unlicensed::isFinishing);
        assertEquals(PurchaseActivity_.class.getName(), startedActivity(unlicensed).getComponent().getClassName());
    }

    @Test
    public void eachLicenceStateShowsItsDialog() throws Exception {
        // expired: the expiry dialog; its button opens the purchase screen in re-purchase mode
        account(StubServer.LICENCE_INVALID, 0);
        TimeLineActivity_ activity = launch();
        Fragment expired = dialog(activity, "timeline_expired");
        assertTrue(expired instanceof ExpiredDialogFragment);
        expired.getView().findViewById(R.id.button_purchase_ok).performClick();
        Intent purchase = startedActivity(activity);
        assertEquals(PurchaseActivity_.class.getName(), purchase.getComponent().getClassName());
        assertTrue(purchase.getBooleanExtra("invisibleTestButton", false));

        // terminated
        server.reset();
        account(StubServer.LICENCE_TERMINATED, 0);
        prefs.licence_state().remove();
        activity = launch();
        Fragment terminated = dialog(activity, "timeline_terminated");
        assertTrue(terminated instanceof LicenseTerminatedDialogFragment);
        terminated.getView().findViewById(R.id.button_terminated_purchase).performClick();
        assertTrue(startedActivity(activity).getBooleanExtra("invisibleTestButton", false));

        // bought on Google Play but the licence never reached the app
        prefs.license_str().remove();
        InAppBillingService.addPurchase(app.getPackageName(), "smartvm_start", "subs", "order", "token", 0L, "", true);
        activity = launch();
        Fragment notComp = dialog(activity, "timeline_not_comp_buy_item");
        assertTrue(notComp instanceof NotCompBuyItemErrorDialogFragment);
        notComp.getView().findViewById(R.id.button_not_comp_buy_item_ok).performClick();
        assertEquals(PurchaseActivity_.class.getName(), startedActivity(activity).getComponent().getClassName());

    }

    @Test
    public void anExpiredTrialShowsTheTestFinishDialog() throws Exception {
        StubServer.Account trial = server.addTrialAccount("+819011112222").testExpired();
        prefs.accesskey().put(trial.accessKey);
        prefs.secretkey().put(trial.secretKey);
        prefs.test_tel_number().put("+819011112222");
        TimeLineActivity_ activity = launch();
        Fragment finish = dialog(activity, "timeline_test_finish");
        assertTrue(finish instanceof TimeLineTestFinishDialogFragment);
        finish.getView().findViewById(R.id.button_test_finish_purchase).performClick();
        assertEquals(PurchaseActivity_.class.getName(), startedActivity(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogShowsOnceAfterFiveMessages() throws Exception {
        account(StubServer.LICENCE_VALID, 5);

        TimeLineActivity_ activity = launch();
        Fragment rate = dialog(activity, "timeline_rate");
        assertTrue(rate instanceof RateDialogFragment);
        assertTrue(prefs.view_rate().get());
        rate.getView().findViewById(R.id.button_rate_ok).performClick();
        assertEquals(Uri.parse("market://details?id=" + PKG), shadowOf(app).getNextStartedActivity().getData());

        activity = launch();
        waitFor(listHas(activity, 5));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("timeline_rate"));
    }

    @Test
    public void drawerLeadsToEveryScreenAndTestModeShowsTheTestNumber() throws Exception {
        account(StubServer.LICENCE_VALID, 0);
        TimeLineActivity_ activity = launch();
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation_time_line);
        int[] items = {R.id.menu_setting_guide, R.id.menu_user_registration, R.id.menu_mail_setting,
                R.id.menu_tell_setting, R.id.menu_multi_language_setting, R.id.menu_tel_number_registration,
                R.id.menu_notice_setting, R.id.menu_greeting, R.id.menu_faq};
        Class<?>[] screens = {SettingGuideUSActivity_.class, UserInfoActivity_.class, MailSettingsActivity_.class,
                TellSettingActivity_.class, MultiLanguageSettingActivity_.class, TelNumberRegistActivity_.class,
                NoticeSettingActivity_.class, GreetingActivity_.class, null};
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < items.length; i++) {
            MenuItem item = navigation.getMenu().findItem(items[i]);
            navigation.getMenu().performIdentifierAction(items[i], 0);
            Intent next = shadow.getNextStartedActivity();
            if (screens[i] != null) {
                assertEquals(item.getTitle().toString(), screens[i].getName(), next.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertTrue(next.getDataString().startsWith("http://localhost:18765/web/faq.html"));
            }
        }

        // test mode: the header shows the test number, the footer's purchase button opens the purchase screen
        prefs.test_tel_number().put("+819011112222");
        activity = launch();
        String header = ((TextView) activity.findViewById(R.id.textView_test_timeline_tel)).getText().toString();
        assertTrue(header, header.contains("11112222"));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_user_regist).getVisibility());
        activity.onPrepareOptionsMenu(null);
        assertFalse(navigation(activity).getMenu().findItem(R.id.menu_mail_setting).isVisible());
        activity.findViewById(R.id.button_time_line_purchase).performClick();
        assertEquals(PurchaseActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static NavigationView navigation(TimeLineActivity_ activity) {
        return (NavigationView) activity.findViewById(R.id.navigation_time_line);
    }

    @Test
    public void aMessageReturnedWhileTheNextPageLoadsUpdatesItsRow() throws Exception {
        StubServer.Account account = account(StubServer.LICENCE_VALID, 2);
        TimeLineActivity_ activity = launch();
        waitFor(listHas(activity, 2));
        tap(list(activity), list(activity).getChildAt(0));
        Intent message = startedActivity(activity);
        // the next page's loading row is at the end of the list when the message screen returns
        ((MessageAdapter) list(activity).getAdapter()).addData(null, true);
        shadowOf(activity).receiveResult(message, Activity.RESULT_OK, new Intent()
                .putExtra("timeLineMessageId", account.messages().get(0).id).putExtra("timeLineMessageUpdate", true));
        waitFor(() -> list(activity).getChildAt(0).findViewById(R.id.imageView_message_new).getVisibility()
                == View.INVISIBLE);
    }

    @Test
    public void anEmptyListIsNotLoadingTheNextPage() throws Exception {
        account(StubServer.LICENCE_VALID, 0);
        TimeLineActivity_ activity = launch();
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertFalse(((MessageAdapter) list(activity).getAdapter()).isLoading());
    }
}
