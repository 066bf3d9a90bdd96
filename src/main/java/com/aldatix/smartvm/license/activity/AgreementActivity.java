package com.aldatix.smartvm.license.activity;

import android.os.Bundle;

import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.EActivity;

/**
 * AgreementActivity.
 */
@EActivity(R.layout.activity_agreement)
public class AgreementActivity extends GaBaseActivity {

    /** log tag. */
    private static final String TAG = AgreementActivity.class.getName();

    /** onCreate. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** get Screen Name. */
    @Override
    protected String getScreenName() {
        return getString(R.string.text_ga_screen_agreement);
    }

    /** is Screen ViewFlag. */
    @Override
    protected boolean isScreenViewFlag() {
        return true;
    }
}
