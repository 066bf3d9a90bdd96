package com.aldatix.smartvm.license.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.fragment.TelNumberRegistFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 電話番号登録画面(US).
 * 利用開始の流れ(購入・タイムライン)から起動された場合はスキップボタンを表示し、
 * メニュー等から起動された場合は戻るボタンを表示する.
 */
@EActivity(R.layout.activity_tel_number_regist)
public class TelNumberRegistActivity
    extends GaBaseActivity
    implements
    TelNumberRegistFragment.ExtraListener
{

    private static final String TAG = TelNumberRegistActivity.class.getName();

    /**
     * スキップボタンを表示するか
     */
    @Extra
    public Boolean showSkip = false;

    /* ツールバー */
    @ViewById(R.id.toolbar_tel_number_regist)
    Toolbar toolbar;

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

        // スキップ表示時(利用開始の流れ)は戻るボタンを表示しない
        getSupportActionBar().setDisplayHomeAsUpEnabled(!showSkip);
        getSupportActionBar().setHomeButtonEnabled(!showSkip);
    }

    /**
     * オプションメニュー設定
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (showSkip) {
            getMenuInflater().inflate(R.menu.skip, menu);
        }
        return true;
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
                // back
                sendButtonEventForGa(getString(R.string.text_ga_button_back));
                finish();
                break;

            case R.id.menu_skip:
                // skip
                TelNumberRegistFragment fragment =
                    (TelNumberRegistFragment) getSupportFragmentManager().findFragmentById(
                        R.id.fragment_tel_number_regist);
                if (fragment != null) {
                    fragment.skipProc();
                }
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }

    /**
     * スクリーンネーム
     */
    @Override
    protected String getScreenName()
    {
        return getString(R.string.text_ga_screen_tel_number_regist);
    }

    /**
     * 画面遷移イベントを送信するかの判断
     */
    @Override
    protected boolean isScreenViewFlag()
    {
        return true;
    }

    /**
     * スキップボタンを表示するか
     */
    @Override
    public boolean showSkip()
    {
        return showSkip;
    }
}
