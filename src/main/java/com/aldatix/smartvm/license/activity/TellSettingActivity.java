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
 * 電話アプリ設定画面（折り返し電話に使う電話アプリの選択）。
 * 画面本体は TellSettingFragment。
 */
@EActivity(R.layout.activity_tell_setting)
public class TellSettingActivity
    extends GaBaseActivity
{

    private static final String TAG = TellSettingActivity.class.getName();

    /** ツールバー */
    @ViewById(R.id.toolbar_tell_setting)
    Toolbar toolbar;

    /**
     * 初期化処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "Start onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * ビューの生成
     */
    @AfterViews
    public void initView()
    {
        Log.d(TAG, "Start initView");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * メニューの項目ごとのハンドル処理。
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "Start onOptionsItemSelected");
        boolean processed = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                sendButtonEventForGa(getString(R.string.text_ga_button_back));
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
        return getString(R.string.text_ga_screen_tell_setting);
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
