package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.MailSettingsActivity_;
import com.aldatix.smartvm.license.activity.UserInfoActivity_;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 29: the notification mail addresses and the mail on/off switch, kept on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSettingsFragmentTest extends SettingsScreenSupport {

    private Activity activity;
    private RecyclerView list;

    private void open(int rows) {
        prefs.snid().put(account.user("me@example.com", "passw0rd"));
        activity = start(MailSettingsActivity_.class, new Intent(app, MailSettingsActivity_.class));
        list = (RecyclerView) activity.findViewById(R.id.recyclerView_notify_mail);
        waitForRows(rows);
    }

    /** Waits until the list shows {@code rows} rows (addresses + the add row) and takes input again. */
    private void waitForRows(final int rows) {
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows
                && activity.findViewById(R.id.switch_forward_enable).isEnabled());
    }

    /** Taps a row, types into the address dialog and presses one of its buttons. */
    private void enter(int row, String text, int button) {
        list.getChildAt(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            EditText edit = find(dialog.getWindow().getDecorView(), EditText.class, null);
            edit.setText(text);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    private static String row(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textView_mail_settings_address)).getText().toString();
    }

    @Test
    public void addressesAreAddedEditedAndDeletedOnServer() {
        account.notifyMails(true, "first@example.com");
        open(2);
        assertEquals("first@example.com", row(list, 0));
        assertEquals(app.getString(R.string.text_mail_setting_add), row(list, 1));

        enter(1, "second@example.com", DialogInterface.BUTTON_POSITIVE);
        waitForRows(3);
        assertEquals(Arrays.asList("first@example.com", "second@example.com"), account.notifyMails());

        enter(0, "changed@example.com", DialogInterface.BUTTON_POSITIVE);
        waitFor("edited", () -> "changed@example.com".equals(row(list, 0)));
        assertEquals(Arrays.asList("changed@example.com", "second@example.com"), account.notifyMails());

        enter(1, null, DialogInterface.BUTTON_NEGATIVE);   // delete
        waitForRows(2);
        assertEquals(Collections.singletonList("changed@example.com"), account.notifyMails());

        activity.findViewById(R.id.switch_forward_enable).performClick();
        waitFor("switched off", () -> !account.notifyEnabled() && !prefs.enable_forward().get());
    }

    @Test
    public void invalidOrDuplicateAddressIsRefusedBeforeAnyRequest() {
        account.notifyMails(true, "first@example.com");
        open(2);
        int requests = server.requests().size();

        enter(1, "not-an-address", DialogInterface.BUTTON_POSITIVE);
        assertTrue(shows(R.string.text_mail_setting_format_error));
        enter(1, " first@example.com ", DialogInterface.BUTTON_POSITIVE);
        assertTrue(shows(R.string.text_mail_setting_exist));

        assertEquals(requests, server.requests().size());
        assertEquals(Collections.singletonList("first@example.com"), account.notifyMails());
    }

    @Test
    public void withoutWebAccountTheScreenSendsToUserInfo() {
        activity = start(MailSettingsActivity_.class, new Intent(app, MailSettingsActivity_.class));
        DialogFragment dialog = (DialogFragment) ((MailSettingsActivity_) activity).getSupportFragmentManager()
                .findFragmentByTag("noregisted");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(server.requests().isEmpty());
    }

    /** Whether a view of the screen (e.g. the snackbar) shows the text. */
    private boolean shows(int text) {
        return find(activity.getWindow().getDecorView(), TextView.class, app.getString(text)) != null;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
