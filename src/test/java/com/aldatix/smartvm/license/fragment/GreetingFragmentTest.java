package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.GreetingActivity_;
import com.aldatix.smartvm.license.greeting.GreetingItemDataModel;
import com.aldatix.smartvm.license.greeting.GreetingUtil;
import com.aldatix.smartvm.license.greeting.GreetingView;
import com.aldatix.smartvm.license.greeting.GreetingView_;
import com.aldatix.smartvm.license.util.VoiceUtil_;
import com.aldatix.smartvm.stub.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 31: the greetings (standard, beep, custom) on the server: select and play, rename, delete, add when addable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class GreetingFragmentTest extends SettingsScreenSupport {

    FragmentActivity activity;
    RecyclerView list;

    /** Opens the greeting screen and waits for {@code rows} rows. */
    void open(int rows) {
        activity = start(GreetingActivity_.class, GreetingActivity_.intent(app).get());
        list = (RecyclerView) activity.findViewById(R.id.recyclerView_greeting);
        waitForRows(rows);
    }

    void waitForRows(final int rows) {
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textView_greeting)).getText().toString();
    }

    static boolean checked(RecyclerView list, int row) {
        return ((RadioButton) list.getChildAt(row).findViewById(R.id.radioButton_greeting)).isChecked();
    }

    /** A finger tap on a row of the list. */
    static void tap(RecyclerView list, int row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the list's item animations end
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The visible snackbar's text, or null. */
    String snackbar() {
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The URL a media player was given. */
    static String url(ShadowMediaPlayer player) throws Exception {
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(player.getDataSource());
    }

    @Test
    public void tappedGreetingIsSelectedOnServerAndPlayed() throws Exception {
        long office = server.addGreeting(account, "Office", StubServer.wav(2));
        final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        server.setUrlLifetimeSeconds(-1);   // the list hands out an expired URL for the custom greeting
        open(3);
        assertEquals("Standard", name(list, 0));
        assertEquals("Beep only", name(list, 1));
        assertEquals("Office", name(list, 2));
        assertTrue(checked(list, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_greeting_add).getVisibility());

        server.setUrlLifetimeSeconds(3600);
        tap(list, 2);
        waitFor("selected and playing", () -> checked(list, 2) && !checked(list, 0) && !players.isEmpty()
                && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals("custom:" + office, account.selectedGreeting());
        // the expired URL was renewed with the greeting API before playing
        String played = url(players.get(players.size() - 1));
        assertTrue(played, played.contains("/audio/greeting/") && played.contains("/" + office + ".wav"));
        assertTrue(played, VoiceUtil_.getInstance_(app).checkVoiceUrlValid(played));
        assertTrue(server.requests().toString(), server.requests().contains("GET /api/greeting -> 200 OK"));

        tap(list, 1);
        waitFor("beep selected and playing", () -> checked(list, 1) && !checked(list, 2)
                && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED
                && url(players.get(players.size() - 1)).contains("/audio/greeting/2.wav"));
        assertEquals("beep:2", account.selectedGreeting());
    }

    @Test
    public void customGreetingIsRenamedAndDeletedOnServer() {
        long office = server.addGreeting(account, "Office", StubServer.wav(2));
        server.addGreeting(account, "Home", StubServer.wav(1));
        open(4);
        // only custom greetings have the swipe menu
        assertFalse(swipe(0).isRightSwipeEnabled());
        assertFalse(swipe(1).isRightSwipeEnabled());
        assertTrue(swipe(2).isRightSwipeEnabled());

        // an empty name is refused without asking the server
        list.getChildAt(2).findViewById(R.id.layout_greeting_rename).performClick();
        rename("", "Office");
        waitFor("empty name refused", () -> activity.getString(R.string.text_greeting_empty_error).equals(snackbar()));
        assertEquals("Office", account.customGreetings().get(office));

        list.getChildAt(2).findViewById(R.id.layout_greeting_rename).performClick();
        rename("Meeting room", "Office");
        waitFor("renamed", () -> "Meeting room".equals(name(list, 2)));
        assertEquals("Meeting room", account.customGreetings().get(office));

        list.getChildAt(2).findViewById(R.id.layout_greeting_delete).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(3);
        assertEquals("Home", name(list, 2));
        assertFalse(account.customGreetings().containsKey(office));
        assertEquals(1, account.customGreetings().size());
    }

    private SwipeLayout swipe(int row) {
        return (SwipeLayout) list.getChildAt(row).findViewById(R.id.swipeLayout_greeting);
    }

    /** Types a name into the rename dialog (showing {@code before}) and confirms it. */
    private void rename(String name, String before) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = find((ViewGroup) dialog.getWindow().getDecorView());
        assertEquals(before, edit.getText().toString());
        edit.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            EditText inner = child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void addIsShownOnlyWhileTheServerSaysAddable() throws Exception {
        for (int i = 1; i < StubServer.MAX_CUSTOM_GREETINGS; i++) {
            server.addGreeting(account, "Greeting " + i, StubServer.wav(1));
        }
        open(1 + StubServer.MAX_CUSTOM_GREETINGS);
        View add = activity.findViewById(R.id.button_greeting_add);
        assertEquals(View.VISIBLE, add.getVisibility());

        // the account is full now: pulling the list down reloads it and hides Add
        server.addGreeting(account, "Last", StubServer.wav(1));
        pullToRefresh();
        waitForRows(2 + StubServer.MAX_CUSTOM_GREETINGS);
        assertEquals("Last", name(list, 1 + StubServer.MAX_CUSTOM_GREETINGS));
        assertEquals(View.GONE, add.getVisibility());
    }

    /**
     * A finger drag down over the list. The layout then animates its spinner and calls its listener when the
     * animation ends; no frames are drawn here, so the test calls the listener the layout holds.
     */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_greeting);
        float x = refresh.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        assertTrue(refresh.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    @Test
    public void deletingTheSelectedGreetingRemovesItsRowAndSelectsStandard() {
        long office = server.addGreeting(account, "Office", StubServer.wav(2));
        server.addGreeting(account, "Home", StubServer.wav(1));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        open(4);
        tap(list, 2);
        waitFor("Office selected", () -> checked(list, 2) && ("custom:" + office).equals(account.selectedGreeting()));
        List<String> told = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                told.add("removed " + start);
            }
        });

        list.getChildAt(2).findViewById(R.id.layout_greeting_delete).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(3);
        assertEquals("[removed 2]", told.toString());
        assertEquals("Home", name(list, 2));
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 2));
    }

    @Test
    public void aRowFirstShowingABuiltInGreetingOpensTheMenuWhenItShowsACustomOne() {
        GreetingView row = GreetingView_.build(app);
        GreetingItemDataModel standard = new GreetingItemDataModel();
        standard.type = GreetingUtil.GREETING_TYPE_STANDARD;
        row.bind(standard);
        GreetingItemDataModel custom = new GreetingItemDataModel();
        custom.type = GreetingUtil.GREETING_TYPE_CUSTOM;
        row.bind(custom);
        assertTrue(((SwipeLayout) row.findViewById(R.id.swipeLayout_greeting)).isRightSwipeEnabled());
    }
}
