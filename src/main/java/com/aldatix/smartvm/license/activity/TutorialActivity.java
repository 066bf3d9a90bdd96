/*
 * Shows the tutorial layout and reports the tutorial screen name to the analytics base class.
 */
package com.aldatix.smartvm.license.activity;

import android.os.Bundle;

import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_tutorial)
public class TutorialActivity extends GaBaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = TutorialActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.text_ga_screen_tutorial);
    }

    @Override
    protected boolean isScreenViewFlag(){
        // Returning false turns off the base class's screen-view reporting for this screen.
        return false;
    }
    
}
