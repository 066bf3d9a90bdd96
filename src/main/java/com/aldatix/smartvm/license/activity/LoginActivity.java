package com.aldatix.smartvm.license.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * ログイン画面.
 * LoginFragmentを表示する. LoginFragmentは呼び出し元（getCallingActivity）で次の画面を決めるため、
 * 必ずstartForResultで起動される.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends GaBaseActivity {

    /** log tag. */
    private static final String TAG = LoginActivity.class.getName();

    @ViewById(R.id.toolbar_login)
    Toolbar toolbar;

    /** onCreate. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** ツールバーの初期化. */
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");

        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /** 戻るボタン押下で閉じる. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "Start onOptionsItemSelected");

        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                sendButtonEventForGa(getString(R.string.text_ga_button_back));

                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /** get Screen Name. */
    @Override
    protected String getScreenName() {
        return getString(R.string.text_ga_screen_login);
    }

    /** is Screen ViewFlag. */
    @Override
    protected boolean isScreenViewFlag() {
        return true;
    }
}
