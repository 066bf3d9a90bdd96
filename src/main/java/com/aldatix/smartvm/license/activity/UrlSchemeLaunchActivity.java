/*
 * Shows the screen opened from a URL scheme, installing its toolbar without any back navigation
 * and reporting a fixed analytics screen name.
 */
package com.aldatix.smartvm.license.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_url_scheme_launch)
public class UrlSchemeLaunchActivity extends GaBaseActivity {
    private static final String TAG = UrlSchemeLaunchActivity.class.getName();

    @ViewById(R.id.toolbar_url_scheme_launch)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void initView() {
        // Installing the toolbar first is required, because getSupportActionBar() returns null
        // until a toolbar is set.
        setSupportActionBar(toolbar);

        //タイムライン以外ではBackKeyは表示しない
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.text_ga_screen_url_scheme);
    }

    @Override
    protected boolean isScreenViewFlag() {
        // Turns on the base class's screen-view reporting for this screen.
        return true;
    }

}
