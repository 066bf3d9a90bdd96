/*
 * Shows the setting guide under a toolbar, with a close button only when the launchByTimeLine
 * intent extra is true. Pressing that button sends a close analytics event and finishes the
 * screen. Screen views are always reported.
 */
package com.aldatix.smartvm.license.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting_guide)
public class SettingGuideActivity
    extends GaBaseActivity
{

    private static final String TAG = SettingGuideActivity.class.getName();

    /** ツールバー */
    @ViewById(R.id.toolbar_setting_guide)
    Toolbar toolbar;

    /**
     * タイムラインから起動されたか
     */
    @Extra
    public Boolean launchByTimeLine = false;

    /**
     * 初期化処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * ビューの生成
     */
    @AfterViews
    public void initView()
    {
        setSupportActionBar(toolbar);

        // インテントを取得し、タイムラインからの起動か判断
        boolean launchByTimeLine = getIntent().getBooleanExtra("launchByTimeLine", false);
        if(launchByTimeLine){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.header_close);
        } else {
            // Turns the up button off explicitly for launches from anywhere other than the
            // timeline, so no home button is shown.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }

    }

    /**
     * メニューの項目ごとのハンドル処理。
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "Start onOptionsItemSelected");
        boolean processed = true;

        int id = item.getItemId();
        switch (id) {
            // The home item carries the close icon set in initView. It is therefore reported as a
            // close rather than a back, and it simply ends the screen.
            case android.R.id.home:
                sendButtonEventForGa(getString(R.string.text_ga_button_close));
                finish();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }

        return processed;

    }

    /**
     * スクリーンネーム
     */
    @Override
    protected String getScreenName()
    {
        // スクリーンネームの文字列
        return getString(R.string.text_ga_screen_setting_guide);

    }

    /**
     * 画面遷移イベントを送信するかの判断
     */
    @Override
    protected boolean isScreenViewFlag()
    {
        // 画面遷移イベント送信有無
        return true;
    }

}
