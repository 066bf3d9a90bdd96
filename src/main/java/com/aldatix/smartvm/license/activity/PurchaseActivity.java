/*
 * Hosts the purchase fragment under a toolbar and uses the caller to decide whether a close button
 * appears. It compares getCallingActivity with the timeline activity's class name. Only a timeline
 * start that expects a result shows the close icon and lets the up button finish. Activity results
 * are forwarded to the purchase fragment, and the invisibleTestButton extra reaches the fragment
 * through its listener interface.
 */
package com.aldatix.smartvm.license.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.fragment.PurchaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_purchase)
public class PurchaseActivity
    extends GaBaseActivity
    implements
    PurchaseFragment.ExtraListener
{
    private static final String TAG = PurchaseActivity.class.getName();

    /** ツールバー */
    @ViewById(R.id.toolbar_purchase)
    Toolbar toolbar;

    /**
     * Defaults to false when the extra is absent. The fragment reads it through
     * invisibleTestButton().
     */
    @Extra
    public boolean invisibleTestButton = false;
    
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

        // Only a timeline caller gets the up button with the close icon; for any other caller
        // these settings keep their defaults.
        if (isStartFromTimeLine()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.header_close);
        }
    }

    /**
     * オプションメニュー
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "Start onOptionsItemSelected");
        boolean processed = true;

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The close event is sent to analytics even when the caller was not the timeline;
                // in that case the activity stays open.
                sendButtonEventForGa(getString(R.string.text_ga_button_close));
                if (isStartFromTimeLine()) {
                    finish();
                }
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    /**
     * Activity終了時のコールバック処理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "Start onActivityResult");

        // 購入画面のフラグメント取得
        Fragment purchaseFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_purchase);
        // Results are passed only to the purchase fragment, and the base implementation is not
        // called.
        if (purchaseFragment != null) {
            // 購入画面のコールバック処理
            purchaseFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 購入画面の起動元がタイムライン画面かどうか
     * @return true：タイムライン画面から起動 false：別画面から起動
     */
    public boolean isStartFromTimeLine()
    {
        Log.d(TAG, "Start isStartFromTimeLine");

        // 起動元の画面情報取得
        boolean result = false;
        // getCallingActivity is non-null only when this activity was started for a result. A plain
        // startActivity from the timeline therefore still yields false.
        ComponentName componentName = getCallingActivity();
        // タイムライン画面から起動された場合
        if (componentName != null && componentName.getClassName().equals(TimeLineActivity_.class.getName())) {
            Log.d(TAG, "isStartFromTimeLine: start from test timeline");
            result = true;
        }

        return result;
    }
    /**
     * スクリーンネーム
     */
    @Override
    protected String getScreenName()
    {
        // スクリーンネームの文字列
        return getString(R.string.text_ga_screen_purchase);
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

    @Override
    public boolean invisibleTestButton()
    {
        return invisibleTestButton;
    }
}
