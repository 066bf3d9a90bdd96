package com.aldatix.smartvm.license.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.fragment.ConfirmationCompletionFromTelNumberFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * ConfirmationCompletionFromTelNumberActivity.
 */
@EActivity(R.layout.activity_confirmation_completion_from_tel)
public class ConfirmationCompletionFromTelNumberActivity extends GaBaseActivity implements ConfirmationCompletionFromTelNumberFragment.ExtraListener {

    private static final String TAG = ConfirmationCompletionFromTelNumberFragment.class.getName();

    @Extra
    public String telNumber = "";

    @Extra
    public Boolean launchByTimeLine = false;

    @ViewById(R.id.toolbar_confirmationComp_from_tel)
    Toolbar toolbar;

    /**
     * initView.
     */
    @AfterViews
    public void initView() {
        setSupportActionBar(toolbar);
    }

    /**
     * onCreate.
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * onOptionsItemSelected.
     * @param item item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d(TAG, "Start onOptionsItemSelected");

        return super.onOptionsItemSelected(item);
    }

    /** get Screen Name. */
    @Override
    protected String getScreenName() {
        return getString(R.string.text_ga_screen_completion_from_tel_number);
    }

    /** is Screen ViewFlag. */
    @Override
    protected boolean isScreenViewFlag() {
        return true;
    }

    @Override
    public String getTelNumber() {
        return telNumber;
    }

    @Override
    public boolean launchByTimeLine() {
        return launchByTimeLine;
    }

}
