/*
 * Hosts the US setting guide fragment and sends every navigation action to it rather than handling
 * it here. The launchByTimeLine extra selects a close menu for timeline launches or a skip menu
 * otherwise. The fragment receives that flag and an activityFinish callback through its listener
 * interface. The up arrow and the hardware back key both trigger the fragment's web-view back
 * step, close and skip call the fragment's own procedures, and screen views are always reported.
 */
package com.aldatix.smartvm.license.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.fragment.SettingGuideUSFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting_guide_us)
public class SettingGuideUSActivity
    extends GaBaseActivity
    implements
    SettingGuideUSFragment.ExtraListener
{

    private static final String TAG = SettingGuideUSActivity.class.getName();

    /**
     * タイムラインから起動されたか
     */
    @Extra
    public Boolean launchByTimeLine = false;

    /* ツールバー */
    @ViewById(R.id.toolbar_setting_guide_us)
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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * オプションメニュー設定
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // TimeLineからの起動なら閉じるボタン表示、それ以外からの起動ならスキップボタン表示。
        if (launchByTimeLine) {
            // This uses the opposite sense to the notice settings screen: here true means a
            // timeline launch, which inflates the close menu.
            getMenuInflater().inflate(R.menu.close, menu);
        } else {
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

        int id = item.getItemId();

        // The fragment is fetched once for all cases, and each fragment call is null-checked. With
        // no fragment attached, a menu item still counts as handled but does nothing.
        SettingGuideUSFragment fragment =
            (SettingGuideUSFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment_setting_guide_us);

        switch (id) {
            case android.R.id.home:
                // back
                if (fragment != null) {
                    fragment.webViewGoBackProc();
                }
                break;

            case R.id.menu_close:
                // close
                if (fragment != null) {
                    // The activity does not finish itself on close; ending it is up to the
                    // fragment, and activityFinish is exposed for that.
                    fragment.closeProc();
                }
                break;

            case R.id.menu_skip:
                // skip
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
     * 特定のキーイベントを処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d(TAG, "Start onKeyDown");

        boolean processed = true;

        switch (keyCode) {
        // 端末の戻るボタンの無効化／backと同じ処理へ変更
            case KeyEvent.KEYCODE_BACK:
                SettingGuideUSFragment fragment =
                    (SettingGuideUSFragment) getSupportFragmentManager().findFragmentById(
                        R.id.fragment_setting_guide_us);
                // Returning true without calling super stops the default back handling; the
                // fragment's web-view back step runs instead.
                if (fragment != null) {
                    fragment.webViewGoBackProc();
                }
                break;
            default:
                processed = super.onKeyDown(keyCode, event);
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

    /**
     * TimeLineからの起動か
     */
    @Override
    public boolean launchByTimeLine()
    {
        // Unboxes the extra for the fragment. The default false means a launch without the extra
        // is treated as not coming from the timeline.
        return launchByTimeLine;
    }

    /**
     * 起動画面の終了
     */
    @Override
    public void activityFinish()
    {
        // Exposes finish through the listener interface so the fragment side can end this screen.
        finish();
    }
}
