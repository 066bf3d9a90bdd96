package com.aldatix.smartvm.license.activity;

import android.util.Log;
import android.view.MenuItem;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import roboguice.activity.RoboActionBarActivity;

/**
 * Base ActionBarActivity to send Google Analytics Events.
 */
@EBean
public abstract class GaBaseActivity extends RoboActionBarActivity {

    /** log tag. */
    private static final String TAG = GaBaseActivity.class.getName();

    @Bean
    GoogleAnalyticsUtil gaUtil;

    /**
     * onResume.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "Start onResume");

        super.onResume();

        String name = getScreenName();

        if (isScreenViewFlag()) {
            gaUtil.sendScreenView(name);
        }
    }

    /**
     * send ButtonEventForGa.
     *
     * @param button button
     */
    protected void sendButtonEventForGa(String button) {
        String name = getScreenName();

        gaUtil.sendButtonEvent(name, button);
    }

    /**
     * send MenuEventForGa.
     *
     * @param item item
     */
    protected void sendMenuEventForGa(MenuItem item) {
        String name = getScreenName();
        String ganame = "";

        switch (item.getItemId()) {
        case R.id.menu_setting_guide:
            ganame = getString(R.string.text_ga_menu_setting_guide);
            break;
        case R.id.menu_user_registration:
            if (item.getTitle().toString().equals(getString(R.string.menu_user_registration))) {
                ganame = getString(R.string.text_ga_menu_user_registration);
            } else if (item.getTitle().toString().equals(getString(R.string.menu_user_info))) {
                ganame = getString(R.string.text_ga_menu_user_info);
            } else {
                ganame = "";
            }
            break;
        case R.id.menu_mail_setting:
            ganame = getString(R.string.text_ga_menu_mail_setting);
            break;
        case R.id.menu_tell_setting:
            ganame = getString(R.string.text_ga_menu_tell_setting);
            break;
        case R.id.menu_multi_language_setting:
            ganame = getString(R.string.text_ga_menu_multi_language_setting);
            break;
        case R.id.menu_tel_number_registration:
            ganame = getString(R.string.text_ga_menu_tel_number_registration);
            break;
        case R.id.menu_notice_setting:
            ganame = getString(R.string.text_ga_menu_notice_setting);
            break;
        case R.id.menu_greeting:
            ganame = getString(R.string.text_ga_menu_greeting);
            break;
        case R.id.menu_faq:
            ganame = getString(R.string.text_ga_menu_faq);
            break;
        case R.id.menu_eula:
            ganame = getString(R.string.text_ga_menu_eula);
            break;
        case R.id.menu_privacy:
            ganame = getString(R.string.text_ga_menu_privacy);
            break;
        case R.id.menu_inquiry:
            ganame = getString(R.string.text_ga_menu_inquiry);
            break;
        case R.id.menu_permission:
            ganame = getString(R.string.text_ga_menu_permission);
            break;
        default:
            break;
        }

        if (!ganame.isEmpty()) {
            gaUtil.sendMenuEvent(name, ganame);
        }
    }

    protected abstract String getScreenName();

    protected abstract boolean isScreenViewFlag();

}
