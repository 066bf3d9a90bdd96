/*
 * Hosts a ViewPager of registration tabs and forwards mail and password changes from the new-user
 * fragment to the UserRegistFragment. The analytics screen name is taken from the title of the
 * current page. The toolbar is set up as an up-enabled action bar after the views are bound.
 */
package com.aldatix.smartvm.license.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.fragment.NewUserRegistFragment;
import com.aldatix.smartvm.license.fragment.UserRegistFragment;
import com.aldatix.smartvm.license.fragment.UserRegistFragment_;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_regist)
public class UserRegistActivity extends GaBaseActivity
        implements NewUserRegistFragment.OnChangedListener {
    private static final String TAG = UserRegistActivity.class.getName();

    @ViewById(R.id.viewPager_user_regist)
    ViewPager viewPager;

    @ViewById(R.id.toolbar_user_regist)
    Toolbar toolbar;

    @AfterViews
    public void initView() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "Start onOptionsItemSelected");

        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                sendButtonEventForGa(getString(R.string.text_ga_button_back));

                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onChanged(String mail, String password) {
        Log.d(TAG, "Start onChanged");

        UserRegistFragment userRegistFragment = null;
        FragmentManager fm = getSupportFragmentManager();
        // Scans every fragment attached to the activity's fragment manager, since the pager does
        // not keep a direct reference to the target page.
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            String name = fragment.getClass().getName();
            // Matches the exact class name of the generated UserRegistFragment_, so an instance of
            // the base class would not match. The first match wins.
            if (name.equals(UserRegistFragment_.class.getName())) {
                userRegistFragment = (UserRegistFragment) fragment;
                break;
            }
        }
        // If that page is not attached yet, the change is dropped without error.
        if (userRegistFragment != null) {
            // The mail and password typed on the new-user tab are handed to that fragment's
            // changePage.
            userRegistFragment.changePage(mail, password);
        }
    }

    @Override
    protected String getScreenName() {

        int currentItem = viewPager.getCurrentItem();
        String screen = getString(R.string.text_ga_screen_new_user_regist);
        // Uses the adapter's title for the current page; a page whose title is null would throw
        // here.
        String title = viewPager.getAdapter().getPageTitle(currentItem).toString();

        // Only the existing-user tab title switches the screen name; every other page reports the
        // new-user registration screen.
        if (title.equals(getString(R.string.text_exist_user_regist_tab))) {
            screen = getString(R.string.text_ga_screen_exist_user_regist);
        }
        return screen;
    }

    @Override
    protected boolean isScreenViewFlag() {
        return true;
    }

}
