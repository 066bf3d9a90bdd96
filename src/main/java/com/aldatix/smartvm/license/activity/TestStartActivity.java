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
 * 試用開始画面.
 * 購入画面の「お試し」から起動され、TestStartFragmentで試用電話番号を入力する.
 */
@EActivity(R.layout.activity_test_start)
public class TestStartActivity extends GaBaseActivity {

    private static final String TAG = TestStartActivity.class.getName();

    /** ツールバー */
    @ViewById(R.id.toolbar_test_start)
    Toolbar toolbar;

    /**
     * onCreate.
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * ビューの生成.
     */
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * 戻るボタン押下で購入画面に戻る.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "Start onOptionsItemSelected");

        boolean processed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                sendButtonEventForGa(getString(R.string.text_ga_button_back));
                finish();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    /**
     * スクリーンネーム.
     */
    @Override
    protected String getScreenName() {
        return getString(R.string.text_ga_screen_test_start);
    }

    /**
     * 画面遷移イベントを送信するかの判断.
     */
    @Override
    protected boolean isScreenViewFlag() {
        return true;
    }
}
