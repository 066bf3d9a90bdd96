package com.aldatix.smartvm.license.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.fragment.ConfirmationNumberFromIdentificationFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Confirmation Number Activity (identification of an existing account).
 */
@EActivity(R.layout.activity_confirmation_number_from_identification)
public class ConfirmationNumberFromIdentificationActivity extends GaBaseActivity
        implements ConfirmationNumberFromIdentificationFragment.ExtraListener {

    private static final String TAG = ConfirmationNumberFromIdentificationActivity.class.getName();

    /** 識別する電話番号(API形式). */
    @Extra
    public String telNumber = "";

    @ViewById(R.id.toolbar_confirmation_number_from_identification)
    Toolbar toolbar;

    /**
     * initView.
     */
    @AfterViews
    public void initView() {
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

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
                finish();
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
        return getString(R.string.text_ga_screen_confirmation_number);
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

    /**
     * get tel number.
     *
     * @return string
     */
    @Override
    public String getTelNumber() {
        return telNumber;
    }
}
