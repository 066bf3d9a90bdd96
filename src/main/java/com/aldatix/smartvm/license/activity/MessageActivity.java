package com.aldatix.smartvm.license.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Message Activity.
 * Hosts MessageFragment, which reads the intent extras "message" (MessageDataModel)
 * or "message_id" (long) itself and sets the result for the time line.
 */
@EActivity(R.layout.activity_message)
public class MessageActivity extends GaBaseActivity {

    private static final String TAG = MessageActivity.class.getName();

    @ViewById(R.id.toolbar_message)
    Toolbar toolbar;

    /**
     * onCreate.
     * The face icon is a shared element of the time line item.
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * initView.
     */
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * onOptionsItemSelected.
     *
     * @param item item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d(TAG, "Start onOptionsItemSelected");

        switch (item.getItemId()) {
            //toolbar menu process
            case android.R.id.home:
                sendButtonEventForGa(getString(R.string.text_ga_button_back));
                supportFinishAfterTransition();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * get Screen Name.
     *
     * @return String
     */
    @Override
    protected String getScreenName() {
        return getString(R.string.text_ga_screen_message);
    }

    /**
     * is Screen ViewFlag.
     *
     * @return boolean
     */
    @Override
    protected boolean isScreenViewFlag() {
        return true;
    }
}
