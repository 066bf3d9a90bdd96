package com.aldatix.smartvm.license.activity;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * あいさつメッセージ録音画面
 * 画面本体は GreetingRecordFragment。一覧画面から startForResult で呼ばれ、アップロード成功時は RESULT_OK を返す。
 */
@EActivity(R.layout.activity_greeting_record)
public class GreetingRecordActivity extends GaBaseActivity {

    /** log tag. */
    private static final String TAG = GreetingRecordActivity.class.getName();

    @ViewById(R.id.toolbar_greeting_record)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreate");

        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void initViews() {

        Log.d(TAG, "Start initViews");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d(TAG, "Start onOptionsItemSelected");

        switch (item.getItemId()) {
            //toolbar menu process
            case android.R.id.home:
                sendButtonEventForGa(getString(R.string.text_ga_button_back));
                ActivityCompat.finishAfterTransition(this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** get Screen Name. */
    @Override
    protected String getScreenName() {
        return getString(R.string.text_ga_screen_greeting_record);
    }

    /** is Screen ViewFlag. */
    @Override
    protected boolean isScreenViewFlag() {
        return true;
    }

}
