package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.MessageActivity_;
import com.aldatix.smartvm.license.activity.TellSettingActivity_;
import com.aldatix.smartvm.license.tellsetting.TellSettingData;
import com.aldatix.smartvm.license.timeline.MessageTimelineDataModel;
import com.aldatix.smartvm.license.util.MessageUtil_;
import com.aldatix.smartvm.stub.StubServer;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Job 30: the phone app used to call a caller back (電話 / 楽天でんわ / FREETELでんわ).
 */
@RunWith(RobolectricTestRunner.class)
public class TellSettingFragmentTest extends SettingsScreenSupport {

    private static final String CALLER = "0312345678";
    private static final int ROW_RAKUTEN = 1;
    private static final int ROW_FREETEL = 2;

    /** The device has the standard dialer and 楽天でんわ, not FREETELでんわ. */
    @Before
    public void installApps() {
        install(new ComponentName("com.android.dialer", "com.android.dialer.Dial"), Intent.ACTION_DIAL, "tel");
        install(new ComponentName("jp.co.rakuten.denwa", "jp.co.rakuten.denwa.Call"), Intent.ACTION_VIEW, "rakutendenwa");
    }

    @Test
    public void chosenAppIsStoredAndMissingAppOffersItsStorePage() {
        TellSettingActivity_ activity = start(TellSettingActivity_.class, new Intent(app, TellSettingActivity_.class));
        ListView list = (ListView) activity.findViewById(R.id.listView_tell_setting);

        // the stored default (standard dialer) is checked; FREETEL is not installed: not selectable, install shown
        assertEquals(3, list.getCount());
        assertEquals(0, list.getCheckedItemPosition());
        assertFalse(list.getAdapter().isEnabled(ROW_FREETEL));
        View install = list.getChildAt(ROW_FREETEL).findViewById(R.id.button_tell_app_install);
        assertEquals(View.VISIBLE, install.getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(ROW_RAKUTEN).findViewById(R.id.button_tell_app_install).getVisibility());

        install.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=jp.freetel.freeteldenwa.app", store.getDataString());

        shadowOf(list).performItemClick(ROW_RAKUTEN);
        assertEquals(TellSettingData.TELL_SETTING_KEY_RAKUTEN, prefs.tel_app().get());
        assertEquals(ROW_RAKUTEN, list.getCheckedItemPosition());

        // the message screen's call-back now goes through 楽天でんわ
        Activity message = openMessageFrom(CALLER);
        message.findViewById(R.id.button_message_call).performClick();
        Intent call = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("rakutendenwa://" + CALLER, call.getDataString());
    }

    /** Opens a message of {@code caller} the way a timeline tap does. */
    private Activity openMessageFrom(String caller) {
        final StubServer.Message seeded = server.addMessage(account, caller, new Date(), "jpn-JPN", "折り返しお願いします",
                StubServer.wav(1));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MessageTimelineDataModel item = MessageUtil_.getInstance_(app).getMessageTimelineObservable("", "")
                .filter(model -> model.messageDataModel.messageId == seeded.id).toBlocking().first();
        return start(MessageActivity_.class, MessageActivity_.intent(app).extra("message", item.messageDataModel).get());
    }
}
