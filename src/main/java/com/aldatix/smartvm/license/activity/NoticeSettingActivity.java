/*
 * Hosts the notice settings fragment under a toolbar and routes navigation to it. The up arrow and
 * the hardware back key both ask the fragment to step back in its web view, and a new intent
 * reloads its list page. The launchByNotTimeLine extra chooses the menu: skip restarts the
 * timeline as a fresh task, while close just finishes. The fragment reads the inverse of that
 * extra through launchByTimeLine, and screen views are always reported to analytics.
 */
package com.aldatix.smartvm.license.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.fragment.NoticeSettingFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_notice_setting)
public class NoticeSettingActivity
    extends GaBaseActivity
    implements
    NoticeSettingFragment.ExtraListener
{

    private static final String TAG = NoticeSettingActivity.class.getName();

    /** メニューバー */
    @ViewById(R.id.toolbar_notice_setting)
    Toolbar toolbar;

    /**
     * タイムライン以外から起動されたか
     */
    @Extra
    public Boolean launchByNotTimeLine = false;

    /**
     * 起動時の初期化処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "Start onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * ビューの生成処理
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
     * オプションメニュー設定
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // TimeLineからの起動なら閉じるボタン表示、それ以外からの起動ならスキップボタン表示。
        if (launchByNotTimeLine) {
            // The flag has an inverted sense: true means the screen was not opened from the
            // timeline. A missing extra keeps the default false and gets the close menu.
            getMenuInflater().inflate(R.menu.skip, menu);
        } else {
            getMenuInflater().inflate(R.menu.close, menu);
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
        // The fragment is looked up once before the switch and can be null. Only the cases that
        // use it check for null.
        NoticeSettingFragment fragment =
            (NoticeSettingFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment_notice_setting);
        switch (id) {
            case android.R.id.home:
                // back
                if (fragment != null) {
                    // The up arrow does not finish the activity here; what happens next is left to
                    // the fragment's webViewGoBackProc.
                    fragment.webViewGoBackProc();
                }
                break;

            case R.id.menu_close:
                // close
                sendButtonEventForGa(getString(R.string.text_ga_button_close));
                finish();
                break;

            case R.id.menu_skip:
                // skip
                sendButtonEventForGa(getString(R.string.text_ga_button_skip));
                // メインページへ遷移
                TimeLineActivity_.intent(this)
                    .flags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                // CLEAR_TASK together with NEW_TASK empties the existing task before the timeline
                // starts; finish also ends this instance explicitly.
                finish();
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
                NoticeSettingFragment fragment =
                    (NoticeSettingFragment) getSupportFragmentManager().findFragmentById(
                        R.id.fragment_notice_setting);
                // The back key is always consumed here because processed stays true, so the
                // default back behaviour never runs. With no fragment attached, the key does
                // nothing.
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

        Log.d(TAG, "Start getScreenName");

        // スクリーンネームの文字列
        return getString(R.string.text_ga_screen_notice_setting);
    }

    /**
     * 画面遷移イベントを送信するかの判断
     */
    @Override
    protected boolean isScreenViewFlag()
    {
        Log.d(TAG, "Start isScreenViewFlag");

        // 画面遷移イベント送信有無
        return true;
    }

    /**
     * 起動元がTimeLineかどうか
     */
    @Override
    public Boolean launchByTimeLine()
    {
        Log.d(TAG, "Start launchByTimeLine");
        // Inverts the extra so the fragment sees it in from-timeline terms. For example, the
        // default false gives true.
        return !launchByNotTimeLine;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d(TAG, "Start onNewIntent");

        super.onNewIntent(intent);

        NoticeSettingFragment fragment =
            (NoticeSettingFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment_notice_setting);
        // Unlike the handlers above, this lookup is used without a null check. It relies on the
        // fragment being attached when a new intent arrives.
        fragment.reloadListPage();
    }
}
