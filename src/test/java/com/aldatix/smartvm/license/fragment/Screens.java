package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the licence and US number screen tests share: starting a screen from its intent, waiting for the app's
 * background work, reading what the screen shows (text, snackbar, dialog) and the screen it starts next.
 */
final class Screens {

    private Screens() {
    }

    /** The app on a device with an ANDROID_ID, and the stub server with nothing seeded. */
    static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0de1b27c48");
        StubServer.get().reset();
        AccountScreenSupport.forgetSnackbars();
        return app;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until {@code condition} holds (the app's Rx work runs on real threads), 10 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for a snackbar with {@code text} in the activity's window. */
    static void waitForSnackbar(final Activity activity, final String text) throws Exception {
        waitFor(() -> {
            List<String> texts = new ArrayList<>();
            collectSnackbars(activity.getWindow().getDecorView(), texts);
            return texts.contains(text);
        });
    }

    private static void collectSnackbars(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectSnackbars(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The message of the dialog on screen, or null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the positive button of the dialog on screen. */
    static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The next screen started (waiting for it). */
    static Intent nextStarted(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Class name of the next screen started. */
    static String nextScreen(Activity activity) throws Exception {
        return nextStarted(activity).getComponent().getClassName();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }
}
