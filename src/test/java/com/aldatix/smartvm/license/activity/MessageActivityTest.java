package com.aldatix.smartvm.license.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.dialog.LanguageSelectDialogFragment;
import com.aldatix.smartvm.license.dialog.LanguageSelectDialogFragment_;
import com.aldatix.smartvm.license.model.MessageDataModel;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.response.AsrLanguagesGetResponseModel;
import com.aldatix.smartvm.license.service.MessageRecognizeService_;
import com.aldatix.smartvm.license.view.PlayerView;
import com.aldatix.smartvm.license.view.PlayerView_;
import com.aldatix.smartvm.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

/**
 * The message screen opened as the user opens it, by a tap on a timeline row (extra "message") or by the timeline
 * for a push / SMS link (extra "message_id"), against the stub server. The device around the app is set up here:
 * a media decoder, the apps that take the screen's intents, and the contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private static final String CALLER = "+12025550123";

    private Application app;
    private StubServer server;
    private StubServer.Account account;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private TimeLineActivity timeline;
    private Intent tap;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.get();
        server.reset();
        account = server.addAccount("+12025550100");
        // A set-up, licensed user: the timeline lists at once.
        new AppPrefs_(app).edit().accesskey().put(account.accessKey).secretkey().put(account.secretKey)
                .license_str().put(account.licenseStr).view_agreement().put(true).view_tutorial().put(true)
                .view_permission().put(true).tel_setting().put(false).apply();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The device's media decoder: every source is a 3 s clip, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        DeviceContacts.PEOPLE.clear();
    }

    @Test
    public void playsTheMessageMarksItReadAndReturnsItToTheTimeline() {
        StubServer.Message message = seedMessage(CALLER, "eng-USA", "Hello, please call me back.");
        MessageActivity activity = open(message);
        View play = activity.findViewById(R.id.button_play);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar_player);

        waitFor("player prepared", () -> play.isEnabled() && seekBar.getMax() == 3000);
        waitFor("marked read", message::isRead);
        assertEquals("Hello, please call me back.", text(activity, R.id.textView_message_message_main));
        assertEquals(message.id, shadowOf(activity).getResultIntent().getLongExtra("timeLineMessageId", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor("position moves", () -> seekBar.getProgress() >= 1000);

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        shadowOf(timeline).receiveResult(tap, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        idle();
        assertEquals(View.INVISIBLE, row(timeline, 0).findViewById(R.id.imageView_message_new).getVisibility());
    }

    @Test
    public void anExpiredVoiceUrlIsRenewedThroughMessageGet() {
        StubServer.Message message = seedMessage(CALLER, "eng-USA", "Old link.");
        server.setUrlLifetimeSeconds(-60);
        TimeLineActivity listed = timeline(new Intent(app, TimeLineActivity_.class));
        server.setUrlLifetimeSeconds(3600);
        View play = tap(listed, message).findViewById(R.id.button_play);
        waitFor("player prepared", () -> play.isEnabled());
        assertTrue(server.requests().toString().contains("GET /api/messageget -> 200 OK"));
    }

    @Test
    public void opensFromAMessageIdAsPushAndSmsLinksDo() {
        StubServer.Message message = seedMessage(CALLER, "eng-USA", "Pushed to you.").caller("Ann", "Lee");
        Activity activity = start(pushed(message.id));
        waitFor("message fetched", () -> "Pushed to you.".equals(text(activity, R.id.textView_message_message_main)));
        assertEquals("Ann Lee", ((Toolbar) activity.findViewById(R.id.toolbar_message)).getTitle().toString());
        waitFor("marked read", message::isRead);

        // A message the server no longer has: the error, then OK closes the screen.
        Activity missing = launch(MessageActivity_.class, pushed(message.id + 1000));
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(missing.isFinishing());
    }

    @Test
    public void callsBackWithThePhoneAppButNeverAnAnonymousCaller() {
        installApp("dialer", filter(Intent.ACTION_DIAL, "tel", null));
        new AppPrefs_(app).edit().tel_app().put("tel").apply();

        open(seedMessage(CALLER, "eng-USA", "Call me.")).findViewById(R.id.button_message_call).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + CALLER, call.getDataString());

        Activity anonymous = open(seedMessage("Anonymous", "eng-USA", "Guess who."));
        anonymous.findViewById(R.id.button_message_call).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shows(anonymous, app.getString(R.string.text_message_error_call_number)));
    }

    @Test
    public void sendsAnSmsToTheCaller() {
        installApp("messaging", filter(Intent.ACTION_SENDTO, "sms", null));

        open(seedMessage(CALLER, "eng-USA", "Text me.")).findViewById(R.id.button_message_sms).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:" + CALLER, sms.getDataString());
    }

    @Test
    public void mailPickerListsTheCallersAddresses() {
        installApp("mail", filter(Intent.ACTION_SENDTO, "mailto", null));
        DeviceContacts.add(7, "lookup7", "Ann Lee", CALLER, "ann@home.example", "ann@work.example");

        open(seedMessage(CALLER, "eng-USA", "Mail me.")).findViewById(R.id.button_message_mail).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) find(dialog.getWindow().getDecorView(), view -> view instanceof ListView);
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("ann@work.example", ((TextView) second.findViewById(R.id.textView_mail)).getText().toString());
        assertEquals("Ann Lee", ((TextView) second.findViewById(R.id.textView_name)).getText().toString());

        list.performItemClick(second, 1, 1);
        assertEquals("mailto:ann@work.example", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void contactLinkAddsAnUnknownCallerAndOpensAKnownOne() throws Exception {
        installApp("contacts", filter(Intent.ACTION_VIEW, "content", ContactsContract.AUTHORITY));
        IntentFilter insert = new IntentFilter(Intent.ACTION_INSERT_OR_EDIT);
        insert.addDataType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        installApp("contacts-editor", insert);

        Activity unknown = open(seedMessage(CALLER, "eng-USA", "New here."));
        TextView link = (TextView) unknown.findViewById(R.id.textView_open_contacts);
        assertEquals(app.getString(R.string.text_regist_contacts), link.getText().toString());
        link.performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        // The US build drops the +1 of the caller's number.
        assertEquals("2025550123", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        DeviceContacts.add(8, "lookup8", "Bob Ray", "+12025550199");
        Activity known = open(seedMessage("+12025550199", "eng-USA", "Hi, it's Bob."));
        link = (TextView) known.findViewById(R.id.textView_open_contacts);
        assertEquals(app.getString(R.string.text_open_contacts), link.getText().toString());
        link.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContactsContract.Contacts.getLookupUri(8, "lookup8"), view.getData());
    }

    @Test
    public void dateInTheTextOpensACalendarInsert() {
        installApp("calendar", filter(Intent.ACTION_INSERT, "content", CalendarContract.AUTHORITY));

        Activity activity = open(seedMessage(CALLER, "jpn-JPN", "明日の午後3時に折り返してください"));
        TextView body = (TextView) activity.findViewById(R.id.textView_message_message_main);
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.getText().length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("明日の午後3時", body.getText().subSequence(((Spanned) body.getText()).getSpanStart(links[0]),
                ((Spanned) body.getText()).getSpanEnd(links[0])).toString());

        links[0].onClick(body);
        Intent insert = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 1);
        expected.set(Calendar.HOUR_OF_DAY, 15);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void retranscriptionInTheOtherLanguageShowsItsStoredText() {
        StubServer.Message message = seedMessage(CALLER, "jpn-JPN", "こんにちは、折り返しお願いします。")
                .text("eng-USA", "Hello, please call me back.");
        Activity activity = open(message);
        TextView language = (TextView) activity.findViewById(R.id.textView_message_language);
        assertEquals("Japanese", language.getText().toString());

        language.performClick();
        waitFor("language dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listView_language_select);
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor("recognition requested", () -> shadowOf(app).peekNextStartedService() != null);
        Intent recognize = shadowOf(app).getNextStartedService();
        assertEquals(MessageRecognizeService_.class.getName(), recognize.getComponent().getClassName());
        Robolectric.buildService(MessageRecognizeService_.class, recognize).create().startCommand(0, 1);

        waitFor("the English text", () -> "Hello, please call me back.".equals(text(activity, R.id.textView_message_message_main)));
        assertEquals("English", language.getText().toString());
        assertEquals("eng-USA", message.languageCode());
        // ... and on the timeline behind it.
        assertEquals("Hello, please call me back.",
                ((TextView) row(timeline, 0).findViewById(R.id.textView_message_message)).getText().toString());
    }

    @Test
    public void aPlayerBuiltFromCodePreparesAVoiceFile() {
        PlayerView player = PlayerView_.build(new ContextThemeWrapper(app, R.style.AppTheme));
        assertTrue(player.open(app.getCacheDir() + "/voice.wav"));
        idle();
        assertEquals(3000, ((SeekBar) player.findViewById(R.id.seekBar_player)).getMax());
    }

    @Test
    public void recognitionWithoutALanguageListKeepsTheMessage() {
        MessageActivity activity = open(seedMessage(CALLER, "eng-USA", "No list."));
        // the dialog as the language link opens it, for a server answer without a language list
        LanguageSelectDialogFragment dialog = LanguageSelectDialogFragment_.builder().languageCode("eng-USA")
                .languages(new AsrLanguagesGetResponseModel()).build();
        dialog.setTargetFragment(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_message), 0);
        dialog.show(activity.getSupportFragmentManager(), "language_select");
        idle();
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void theCallerIsLookedUpInTheContactsOffTheMainThread() {
        DeviceContacts.add(9, "lookup9", "Cy Day", "+12025550199");
        StubServer.Message message = seedMessage(CALLER, "eng-USA", "Who am I?");
        TimeLineActivity listed = timeline(new Intent(app, TimeLineActivity_.class));
        DeviceContacts.LOOKUPS.clear();
        tap(listed, message);
        assertFalse(DeviceContacts.LOOKUPS.isEmpty());
        assertFalse(DeviceContacts.LOOKUPS.contains(Looper.getMainLooper().getThread()));
    }

    // ------------------------------------------------------------------ helpers

    private StubServer.Message seedMessage(String number, String code, String text) {
        return server.addMessage(account, number, new Date(), code, text, StubServer.wav(3));
    }

    /** The timeline of the seeded account, started by {@code intent} and listed. */
    private TimeLineActivity timeline(Intent intent) {
        TimeLineActivity listed = launch(TimeLineActivity_.class, intent);
        waitFor("timeline listed", () -> row(listed, 0) != null);
        timeline = listed;
        return listed;
    }

    /** The timeline's row at {@code position} after a layout pass (no display drives one here), or null. */
    private static View row(TimeLineActivity listed, int position) {
        RecyclerView list = (RecyclerView) listed.findViewById(R.id.recyclerView_timeline);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Opens the newest message (the one just seeded) with a tap on its row of a new timeline. */
    private MessageActivity open(StubServer.Message message) {
        return tap(timeline(new Intent(app, TimeLineActivity_.class)), message);
    }

    private MessageActivity tap(TimeLineActivity listed, StubServer.Message message) {
        RecyclerView list = (RecyclerView) listed.findViewById(R.id.recyclerView_timeline);
        View row = row(listed, 0);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        tap = shadowOf(listed).getNextStartedActivityForResult().intent;
        assertEquals(message.id, ((MessageDataModel) tap.getSerializableExtra("message")).messageId);
        return start(tap);
    }

    /** The message screen's intent as the timeline starts it for a push or SMS link with {@code messageId}. */
    private Intent pushed(long messageId) {
        TimeLineActivity pushedTo = launch(TimeLineActivity_.class,
                TimeLineActivity_.intent(app).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .messageId(messageId).get());
        return shadowOf(pushedTo).getNextStartedActivityForResult().intent;
    }

    /** Starts a screen; it is destroyed after the test (its receivers outlive it otherwise). */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    private MessageActivity start(Intent intent) {
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        MessageActivity activity = launch(MessageActivity_.class, intent);
        waitFor("message shown", () -> activity.findViewById(R.id.viewFlipper_message_body).getVisibility() == View.VISIBLE
                        && shadowOf(activity).getResultIntent() != null);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static IntentFilter filter(String action, String scheme, String authority) {
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        if (authority != null) {
            filter.addDataAuthority(authority, null);
        }
        return filter;
    }

    /** An app on the device whose activity takes {@code filter}. */
    private void installApp(String name, IntentFilter filter) {
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        try {
            packageManager.addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(),
                view -> view instanceof TextView && text.equals(((TextView) view).getText().toString())) != null;
    }

    /** The first view in the tree under {@code view} that {@code test} accepts, or null. */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until {@code condition} holds (at most 10 s). */
    private static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /**
     * The device's contacts provider, holding what a test adds: answers the phone lookup, the structured name, the
     * e-mail rows and the contact lookup that ContactsLogicImpl queries.
     */
    public static class DeviceContacts extends ContentProvider {

        static final List<Object[]> PEOPLE = new ArrayList<>();
        /** The threads that looked a phone number up. */
        static final List<Thread> LOOKUPS = Collections.synchronizedList(new ArrayList<>());

        static void add(long id, String lookup, String name, String number, String... mails) {
            if (PEOPLE.isEmpty()) {
                Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
            }
            PEOPLE.add(new Object[]{id, lookup, name, number, mails});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> path = uri.getPathSegments();
            if (path.get(0).equals("phone_lookup")) {
                LOOKUPS.add(Thread.currentThread());
            }
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                    : new String[]{ContactsContract.CommonDataKinds.Email.DATA,
                    ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.LABEL});
            for (Object[] person : PEOPLE) {
                Map<String, Object> row = new HashMap<>();
                if (path.get(0).equals("phone_lookup") && person[3].equals(uri.getLastPathSegment())) {
                    row.put(ContactsContract.PhoneLookup._ID, person[0]);
                    row.put(ContactsContract.PhoneLookup.LOOKUP_KEY, person[1]);
                    row.put(ContactsContract.PhoneLookup.DISPLAY_NAME, person[2]);
                } else if (path.size() == 1 && path.get(0).equals("data") && person[1].equals(args[1])) {
                    String[] names = ((String) person[2]).split(" ");
                    row.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, names[0]);
                    row.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, names[1]);
                    row.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, "");
                } else if (path.size() == 2 && path.get(1).equals("emails") && person[1].equals(args[0])) {
                    for (String mail : (String[]) person[4]) {
                        cursor.addRow(new Object[]{mail, ContactsContract.CommonDataKinds.Email.TYPE_HOME, null});
                    }
                    continue;
                } else if (path.size() == 4 && path.get(1).equals("lookup") && person[1].equals(path.get(2))) {
                    row.put(ContactsContract.Contacts._ID, person[0]);
                } else {
                    continue;
                }
                Object[] values = new Object[cursor.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = row.get(cursor.getColumnName(i));
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
