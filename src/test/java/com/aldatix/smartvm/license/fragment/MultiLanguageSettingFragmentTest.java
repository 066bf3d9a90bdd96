package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.MultiLanguageSettingActivity_;
import com.aldatix.smartvm.license.constant.AppConst;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 28: the default transcription language, from the drawer's language setting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiLanguageSettingFragmentTest extends SettingsScreenSupport {

    private ListView openList() {
        MultiLanguageSettingActivity_ activity =
                start(MultiLanguageSettingActivity_.class, new Intent(app, MultiLanguageSettingActivity_.class));
        final ListView list = (ListView) activity.findViewById(R.id.listView_multi_language_setting);
        waitFor("languages", () -> list.getAdapter() != null && list.isEnabled());
        return list;
    }

    @Test
    public void tapSetsDefaultLanguageOnServerAndMovesCheck() {
        ListView list = openList();

        // the server's languages (stub order: ja, en, zh, ko), named for the US destination (en-US device), the
        // account's default (ja) checked
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("English", ((TextView) list.getChildAt(1).findViewById(R.id.textView_multi_language)).getText().toString());
        assertEquals(0, list.getCheckedItemPosition());

        shadowOf(list).performItemClick(1);
        waitFor("language set", () -> AppConst.LANGUAGE_CODE_US.equals(account.defaultLanguage()) && list.isEnabled());

        assertEquals(1, list.getCheckedItemPosition());
        assertTrue(((Checkable) list.getChildAt(1)).isChecked());
    }

    @Test
    public void leavingWhileALanguageIsBeingSetCrashesNothing() throws Exception {
        ActivityController<MultiLanguageSettingActivity_> screen = Robolectric.buildActivity(
                MultiLanguageSettingActivity_.class, new Intent(app, MultiLanguageSettingActivity_.class)).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.listView_multi_language_setting);
        waitFor("languages", () -> list.getAdapter() != null && list.isEnabled());
        List<Throwable> crashes = new ArrayList<>();   // what ends the app on a phone
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));

        shadowOf(list).performItemClick(1);
        screen.pause().stop().destroy();
        Thread.sleep(1000);   // time for the server's answer
        settle();
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void refusedChangeKeepsTheServersDefaultChecked() {
        ListView list = openList();
        server.reset();   // the account is gone: the signed call is refused

        shadowOf(list).performItemClick(2);
        waitFor("refusal handled", () -> list.isEnabled() && server.requests().size() > 0);
        waitFor("check restored", () -> list.getCheckedItemPosition() == 0);
    }
}
