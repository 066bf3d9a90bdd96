package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.stub.StubServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * First-run and account screens' tests: a fresh stub server, a bounded wait for the screens' background calls
 * (Rx on real threads, results posted to the main looper) and the Snackbar the user sees.
 */
abstract class AccountScreenSupport {

    Application app;
    AppPrefs_ prefs;
    StubServer server;

    @Before
    public void freshServer() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPrefs_(app);
        server = StubServer.get();
        server.reset();
        // every device has one; the app sends it as its machine token
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a7e1c3b9d2f4e60");
        forgetSnackbars();
    }

    /**
     * The support library's SnackbarManager is a static singleton that outlives each test's looper, so a Snackbar left
     * current by an earlier test would hold back every later one: start each test with a fresh manager.
     */
    static void forgetSnackbars() {
        try {
            java.lang.reflect.Field manager = Class.forName("android.support.design.widget.SnackbarManager")
                    .getDeclaredField("sSnackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a screen the way the app does: its X_ class with the intent the previous screen sent. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity {@code from} started; asserts it is {@code expected}. */
    static Intent next(Activity from, Class<? extends Activity> expected) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until {@code condition} holds (at most 10 s). */
    static void waitFor(String what, Callable<Boolean> condition) {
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

    /** The text of the Snackbar shown on {@code activity}, or null. */
    static String snackbar(Activity activity) {
        idle();
        TextView text = (TextView) activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Lets a shown Snackbar's animations run (a second one waits for the first to leave). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Request lines the stub server logged that contain {@code path}. */
    long requestsTo(String path) {
        return server.requests().stream().filter(line -> line.contains(path)).count();
    }

    /** A release build writes none of what the user typed as {@code secret} to the device log. */
    static void assertNotLogged(String secret) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(secret)) {
                fail(item.tag + " logged " + item.msg);
            }
        }
    }
}
