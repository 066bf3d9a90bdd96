package com.aldatix.smartvm.license.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.util.DestinationCountryUtil;
import com.aldatix.smartvm.license.util.UrlParamUtil;
import com.aldatix.smartvmcommonlib.util.PermissionUtil;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Menu Base Activity.
 */
@EBean
public class MenuBaseActivity extends GaBaseActivity {

    /** log tag. */
    private static final String TAG = MenuBaseActivity.class.getName();

    @Inject
    @Named("eulaUrl")
    String eulaUrl;

    @Inject
    @Named("privacyUrl")
    String privacyUrl;

    @Inject
    @Named("faqUrl")
    String faqUrl;

    @Inject
    @Named("inquiryUrl")
    String inquiryUrl;

    @Bean
    UrlParamUtil urlParamUtil;

    @Bean
    DestinationCountryUtil destinationCountryUtil;

    /**
     * initNavigation.
     */
    protected void initNavigation() {
        Log.d(TAG, "Start initNavigation");

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_time_line);
        navigationView.setItemIconTintList(null);
        final MenuBaseActivity activity = this;
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

            /*Closing drawer on item click*/
                DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_time_line);
                drawerLayout.closeDrawers();

                sendMenuEventForGa(item);

                //Check to see which item was being clicked and perform appropriate action
                switch (item.getItemId()) {
                    case R.id.menu_setting_guide:
                        if (destinationCountryUtil.isCountryUS()) {
                            SettingGuideUSActivity_.intent(activity).launchByTimeLine(true).start();
                        } else {
                            SettingGuideActivity_.intent(activity).launchByTimeLine(true).start();
                        }
                        break;
                    case R.id.menu_user_registration:
                        UserInfoActivity_.intent(activity).start();
                        break;
                    case R.id.menu_mail_setting:
                        MailSettingsActivity_.intent(activity).start();
                        break;
                    case R.id.menu_tell_setting:
                        TellSettingActivity_.intent(activity).start();
                        break;
                    case R.id.menu_multi_language_setting:
                        MultiLanguageSettingActivity_.intent(activity).start();
                        break;
                    case R.id.menu_tel_number_registration:
                        TelNumberRegistActivity_.intent(activity).showSkip(false).start();
                        break;
                    case R.id.menu_notice_setting:
                        NoticeSettingActivity_.intent(activity).launchByNotTimeLine(false).start();
                        break;
                    case R.id.menu_greeting:
                        GreetingActivity_.intent(activity).start();
                        break;
                    case R.id.menu_faq:
                        startWebBrowserWithSerialAndLicenseStr(faqUrl);
                        break;
                    case R.id.menu_eula:
                        startWebBrowserWithSerialAndLicenseStr(eulaUrl);
                        break;
                    case R.id.menu_privacy:
                        startWebBrowserWithSerialAndLicenseStr(privacyUrl);
                        break;
                    case R.id.menu_inquiry:
                        String url = urlParamUtil.getUrlForInquiry(inquiryUrl);
                        startWebBrowser(url);
                        break;
                    case R.id.menu_permission:
                        PermissionCheckActivity_.intent(activity).launchByTimeLine(true).start();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * onPrepareOptionsMenu.
     *
     * @param menu menu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        NavigationView navigationView = (NavigationView)findViewById(R.id.navigation_time_line);
        Menu menus = navigationView.getMenu();
        if (isTestTelNumber()) {
            MenuItem settingGuide = menus.findItem(R.id.menu_setting_guide);
            setMenuItemVisible(settingGuide, false);
            setMenuItemVisibleUserRegist(menus);
            MenuItem mailForward = menus.findItem(R.id.menu_mail_setting);
            setMenuItemVisible(mailForward, false);
            MenuItem inquiry = menus.findItem(R.id.menu_inquiry);
            setMenuItemVisible(inquiry, false);
            MenuItem language = menus.findItem(R.id.menu_multi_language_setting);
            setMenuItemVisible(language, false);
            MenuItem telNumber = menus.findItem(R.id.menu_tel_number_registration);
            setMenuItemVisible(telNumber, false);
        }

        updateMenu(menus);

        return true;
    }

    /**
     * setMenuItemVisibleUserRegist.
     *
     * @param menus menus
     */
    private void setMenuItemVisibleUserRegist(Menu menus) {
        MenuItem user = menus.findItem(R.id.menu_user_registration);
        setMenuItemVisible(user, false);
    }

    /**
     * updateMenu.
     *
     * @param menus menus
     */
    protected void updateMenu(Menu menus) {

        Log.d(TAG, "Start updateMenu");
        if (menus == null) {
            NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_time_line);
            menus = navigationView.getMenu();
        }

        SharedPreferences prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        String snid = prefs.getString("snid", "");

        MenuItem user = menus.findItem(R.id.menu_user_registration);
        if (TextUtils.isEmpty(snid)) {
            user.setTitle(R.string.menu_user_registration);
        } else {
            user.setTitle(R.string.menu_user_info);
        }

        MenuItem permission = menus.findItem(R.id.menu_permission);
        if (permission != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Under 6.
                setMenuItemVisible(permission, false);
            } else {
                // 6 or later.
                if (PermissionUtil.isGrantedPermission(this, Manifest.permission.READ_CONTACTS)) {
                    // granted contacts.
                    setMenuItemVisible(permission, false);
                }
            }
        }
    }

    /**
     * startWebBrowserWithSerialAndLicenseStr.
     *
     * @param urlStr url string
     */
    private void startWebBrowserWithSerialAndLicenseStr(String urlStr) {
        String url = urlParamUtil.getUrlWithSerialAndLicenseStr(urlStr);
        startWebBrowser(url);
    }

    /**
     * startWebBrowser.
     *
     * @param urlStr urlStr
     */
    private void startWebBrowser(String urlStr) {
        Uri url = Uri.parse(urlStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intent);
    }

    /**
     * setMenuItemVisible.
     *
     * @param menuItem MenuItem
     * @param visible  visible
     */
    private void setMenuItemVisible(MenuItem menuItem, boolean visible) {
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    /**
     * isTestTelNumber.
     *
     * @return bool
     */
    protected boolean isTestTelNumber() {
        SharedPreferences pref = getSharedPreferences("AppPrefs",
                Context.MODE_PRIVATE);
        String testTelNum = pref.getString(
                "test_tel_number", "");
        return !TextUtils.isEmpty(testTelNum);
    }

    /** get Screen Name. */
    @Override
    protected String getScreenName() {
        String screen = getString(R.string.text_ga_screen_timeline);

        if (isTestTelNumber()) {
            screen = getString(R.string.text_ga_screen_timeline_test);
        }

        return screen;
    }

    /** is Screen ViewFlag. */
    @Override
    protected boolean isScreenViewFlag() {
        return true;
    }
}
