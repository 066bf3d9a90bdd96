/*
 * Shows user information by placing one of two fragments in R.id.layout_user_info, chosen by
 * whether an SNID is stored. An empty SNID gives the registration form and title. When launched
 * from the setup guide, the form shows a register-later link and the back button is hidden. The
 * title chosen in initView also decides the analytics screen name, so the two must stay in step.
 */
package com.aldatix.smartvm.license.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.fragment.NewUserInfoFragment_;
import com.aldatix.smartvm.license.fragment.UserInfoFragment_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends GaBaseActivity {
    private static final String TAG = UserInfoActivity.class.getName();

    @ViewById(R.id.toolbar_user_info)
    Toolbar toolbar;

    @Pref
    AppPrefs_ preferences;

    @Extra
    public Boolean launchBySettingGuide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");

        setSupportActionBar(toolbar);

        // From the setup guide, back navigation is hidden, so the user leaves through the
        // fragment's own flow.
        if (launchBySettingGuide) {
            //セットアップガイドから呼び出された場合のみ、戻るボタンなし
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }


        // The fragment is built on every pass, even when a restored fragment means it is then
        // discarded.
        Fragment fragment;
        // SNID未登録時の場合
        if (TextUtils.isEmpty(preferences.snid().get())) {
            // This title string is compared again in getScreenNameForGa to tell registration apart
            // from viewing.
            setTitle(R.string.title_activity_user_regist_info);
            //セットアップガイドから呼び出された場合のみ、後で登録リンクを表示
            if (launchBySettingGuide) {
                fragment = NewUserInfoFragment_.builder().isShowRegLaterLink(true).build();
            } else {
                fragment = NewUserInfoFragment_.builder().build();
            }
        } else {
            // SNID登録済みの場合
            setTitle(R.string.title_activity_user_info);
            fragment = UserInfoFragment_.builder().build();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so adding
        // another would stack a duplicate in the container.
        if (fragmentManager.findFragmentById(R.id.layout_user_info) != null) {
            // 再生成時は復元されたフラグメントをそのまま使う
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.layout_user_info, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "Start onOptionsItemSelected");

        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                sendButtonEventForGa(getString(R.string.text_ga_button_back));

                // Back logs an analytics event and then closes the activity, so it returns to
                // whichever screen started it.
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private String getScreenNameForGa() {
        String screen = getString(R.string.text_ga_screen_user_info);
        // Chooses the registration screen name only when initView set the registration title; any
        // other title gives the user-info name.
        if (getTitle().toString().equals(getString(R.string.title_activity_user_regist_info))) {
            screen = getString(R.string.text_ga_screen_user_regist);
        }

        return screen;
    }

    @Override
    protected String getScreenName() {
        return getScreenNameForGa();
    }

    @Override
    protected boolean isScreenViewFlag() {
        return true;
    }
}
