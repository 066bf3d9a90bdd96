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
 * IdentificationActivity.
 */
@EActivity(R.layout.activity_identification)
public class IdentificationActivity extends GaBaseActivity {

    private static final String TAG = IdentificationActivity.class.getName();

    @ViewById(R.id.toolbar_identification)
    Toolbar toolbar;

    @AfterViews
    public void initView() {
        setSupportActionBar(toolbar);
    }

    /**
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d(TAG, "Start onOptionsItemSelected");

        return super.onOptionsItemSelected(item);
    }

    /**
     * get Screen Name.
     */
    @Override
    protected String getScreenName() {
        return getString(R.string.text_ga_screen_identification);
    }

    /**
     * is Screen ViewFlag.
     */
    @Override
    protected boolean isScreenViewFlag() {
        return true;
    }
}
