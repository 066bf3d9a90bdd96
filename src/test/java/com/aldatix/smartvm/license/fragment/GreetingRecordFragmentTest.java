package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.GreetingActivity_;
import com.aldatix.smartvm.license.activity.GreetingRecordActivity_;
import com.aldatix.smartvm.stub.StubServer;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 32: Add on the greeting list asks for the microphone, opens the record screen; press and hold records,
 * release uploads the WAV, and the list shows the new greeting.
 */
@RunWith(RobolectricTestRunner.class)
public class GreetingRecordFragmentTest extends SettingsScreenSupport {

    FragmentActivity list;

    /** Opens the greeting list, taps Add and returns the record screen's intent (null if none was started). */
    private ShadowActivity.IntentForResult tapAdd() {
        list = start(GreetingActivity_.class, GreetingActivity_.intent(app).get());
        final View add = list.findViewById(R.id.button_greeting_add);
        waitFor("list", () -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        idle();
        return shadowOf(list).getNextStartedActivityForResult();
    }

    /** Holds the record button for {@code millis} and lets it go. */
    private static void holdAndRelease(Activity record, long millis) {
        View button = record.findViewById(R.id.start_stop);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // recording starts after 500 ms
        assertEquals(View.VISIBLE, record.findViewById(R.id.layout_recording).getVisibility());
        SystemClock.sleep(millis);
        waitFor("timer", () -> !"0:00".equals(((TextView) record.findViewById(R.id.timer)).getText().toString()));
        now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // and stops 500 ms after release
    }

    private static int int16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    @Test
    public void recordingIsUploadedAsWavAndShownInTheList() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowActivity.IntentForResult started = tapAdd();
        assertEquals(GreetingRecordActivity_.class.getName(), started.intent.getComponent().getClassName());

        Activity record = start(GreetingRecordActivity_.class, started.intent);
        holdAndRelease(record, 300);
        waitFor("upload", record::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());

        Map<Long, String> customs = account.customGreetings();
        assertEquals(1, customs.size());
        long id = customs.keySet().iterator().next();
        byte[] wav = account.greetingAudio(id);
        assertEquals("RIFFWAVE", new String(wav, 0, 4) + new String(wav, 8, 4));
        assertEquals(1, int16(wav, 22));                                  // mono
        assertEquals(8000, int16(wav, 24) | int16(wav, 26) << 16);        // 8 kHz
        assertEquals(16, int16(wav, 34));                                 // 16 bit
        assertTrue(wav.length > 44);

        // the list reloads with the result
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView_greeting);
        waitFor("new greeting listed", () -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() == 3);
        assertEquals(customs.get(id),
                ((TextView) rows.getChildAt(2).findViewById(R.id.textView_greeting)).getText().toString());
    }

    @Test
    public void failedUploadIsRetriedFromTheDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowActivity.IntentForResult started = tapAdd();
        FragmentActivity record = (FragmentActivity) start(GreetingRecordActivity_.class, started.intent);

        account.licence(StubServer.LICENCE_INVALID, null);
        holdAndRelease(record, 100);
        waitFor("error dialog", () -> record.getSupportFragmentManager().findFragmentByTag("recordUpload") != null);
        assertEquals(0, account.customGreetings().size());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(record).getResultCode());

        account.licence(StubServer.LICENCE_VALID, null);
        DialogFragment dialog = (DialogFragment) record.getSupportFragmentManager().findFragmentByTag("recordUpload");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("retried upload", record::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        assertEquals(1, account.customGreetings().size());
    }

    @Test
    public void withoutTheMicrophoneNothingIsRecorded() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowActivity.IntentForResult asked = tapAdd();
        // the app asks for the permission instead of opening the record screen; the user refuses it
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertEquals(request.requestCode, asked.requestCode);
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        TextView snackbar = (TextView) list.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(list.getString(R.string.text_permission_record_denied), snackbar.getText().toString());
    }
}
