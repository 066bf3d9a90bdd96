/*
 * Shows the message timeline inside a navigation drawer and adjusts its header and footer to the
 * user's state. Views are bound first, then initViews may store a default SNID and set the title
 * before initDrawer runs; initHeaderFooter reads that SNID, so this order matters.
 * initHeaderFooter runs again in onNewIntent. afterExtras may open MessageActivity with request
 * code 57032, and onActivityResult matches that same code to mark the message read in the
 * TimeLineFragment. The ActionBarDrawerToggle built in initDrawer is then reused by the menu,
 * post-create and configuration callbacks.
 */
package com.aldatix.smartvm.license.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.fragment.TimeLineFragment;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.util.PhoneNumberUtil;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_time_line)
public class TimeLineActivity extends MenuBaseActivity {
    private static final String TAG = TimeLineActivity.class.getName();

    @Pref
    AppPrefs_ preferences;

    @Extra("message_id")
    long messageId = -1;

    /**
     * Built in initDrawer after the views are bound, so later callbacks such as onPostCreate and
     * onOptionsItemSelected find it set.
     */
    private ActionBarDrawerToggle drawerToggle;

    @ViewById(R.id.drawer_time_line)
    DrawerLayout drawerLayout;

    @ViewById(R.id.toolbar_time_line)
    Toolbar toolbar;

    @ViewById(R.id.layout_time_line_test_header)
    RelativeLayout layoutTestHeader;

    @ViewById(R.id.layout_test_button)
    LinearLayout layoutTestButton;

    @ViewById(R.id.layout_time_line_footer)
    RelativeLayout layoutFooter;

    @ViewById(R.id.layout_user_regist)
    LinearLayout layoutUserRegist;

    @ViewById(R.id.textView_test_timeline_tel)
    TextView textViewHeader;

    @AfterViews
    public void initViews() {
        Log.d(TAG, "Start initViews");

        // Must come before initDrawer, which calls getSupportActionBar() and would get null
        // without a toolbar installed.
        setSupportActionBar(toolbar);

        // USの場合SNIDがセットされていない場合
        if (destinationCountryUtil.isCountryUS() && TextUtils.isEmpty(preferences.snid().get())) {
            // アプリ名をSNID名として強制登録
            preferences.snid().put(getString(R.string.app_name));
        }

        // テスト用電話番号の場合
        if (isTestTelNumber()) {
            //タイトルをテストタイムラインに変更
            setTitle(R.string.title_activity_test_timeline);
        }

        // Runs after the SNID default is stored, so a US user with an empty SNID has one by the
        // time initHeaderFooter reads it.
        initDrawer();
        initNavigation();
    }

    // DrawerとActionBarの設定
    private void initDrawer() {
        Log.d(TAG, "Start initDrawer");
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.app_name,
                R.string.app_name
        );
        // The two R.string.app_name arguments are the accessibility descriptions for the open and
        // closed drawer states.
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);

        // Navigation Drawerを開く
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Header and footer setup is chained here, so it runs once per view binding and again from
        // onNewIntent.
        initHeaderFooter();
    }

    // ヘッダ・フッタの調整
    private void initHeaderFooter() {
        // Ends in one of three layouts: not a test number and no SNID hides the header and the
        // test button; not a test number with an SNID hides the header and the footer; a test
        // number fills the header and hides the registration banner.
        Log.d(TAG, "Start initHeaderFooter");
        // テスト用電話番号以外の場合
        if (!isTestTelNumber()) {
            // テスト用電話番号のヘッダをInvisibleにする
            invisibleHeader();

            // フッタ
            if (TextUtils.isEmpty(preferences.snid().get())) {
                // テストのみ利用ユーザには表示しない
                layoutTestButton.setVisibility(View.GONE);
            } else {
                // SNID登録済みの場合フッタをInvisibleにする
                invisibleFooter();
            }

        } else {
            // テスト用電話番号の場合

            //テスト用電話番号に変更
            String testTel = preferences.test_tel_number().get();
            // The display-formatted number is passed twice to the format string, filling both of
            // its placeholders.
            testTel = PhoneNumberUtil.convertPhoneNumberToDisplayFormat(testTel);

            String headerMessage = getString(R.string.text_test_timeline_header, testTel, testTel);
            // The header text is HTML markup, so it is parsed into styled text with spans rather
            // than shown raw.
            Spanned headerChar = Html.fromHtml(headerMessage);
            textViewHeader.setText(headerChar);
            // Without LinkMovementMethod, link spans in the header would render but not respond to
            // taps.
            textViewHeader.setMovementMethod(LinkMovementMethod.getInstance());

            //ユーザ登録URLのバナーを非表示に
            layoutUserRegist.setVisibility(View.GONE);
        }
    }

    // 指定のレイアウトを非表示にする
    private static void invisibleLayout(RelativeLayout layout) {
        Log.d(TAG, "Start invisibleLayout");
        // Collapses the layout by forcing its height to zero rather than changing visibility, so
        // it stays in the hierarchy. This relies on the layout already having layout params from
        // its parent.
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = 0;
        layout.setLayoutParams(layoutParams);
    }

    // テスト用電話番号ヘッダを非表示にする
    private void invisibleHeader() {
        Log.d(TAG, "Start invisibleHeader");
        invisibleLayout(layoutTestHeader);
    }

    // フッタを非表示にする
    private void invisibleFooter() {
        Log.d(TAG, "Start invisibleFooter");
        invisibleLayout(layoutFooter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A window feature must be requested before any content is set, so this call sits
            // ahead of super.onCreate.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
    }

    @AfterExtras
    public void afterExtras() {
        Log.d(TAG, "Start afterExtras");
        boolean isStartNewPush = false;
        // A launch from the recents list can carry the old message_id extra, so in that case the
        // message is not opened again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Log.d(TAG, "Start new push message");

            isStartNewPush = true;
        }

        if (messageId != -1 && !isStartNewPush) {
            Log.d(TAG, String.format("Start messageId is %d activity", messageId));

            Intent intent = MessageActivity_.intent(this)
                    .extra("message_id", messageId).get();
            // The request code must match the check in onActivityResult, or the returned read and
            // update flags are ignored.
            ActivityCompat.startActivityForResult(this, intent
                    , 57032, null);
        }
    }

    @Click(R.id.button_time_line_purchase)
    public void onClickedPurchase() {
        Log.d(TAG, "Start onClickedPurchase");
        // Request code 0 is not handled in onActivityResult, so the purchase result is not
        // processed here.
        PurchaseActivity_.intent(this).startForResult(0);
    }

    @Click(R.id.layout_user_regist)
    public void onClickedUserRegist() {
        Log.d(TAG, "Start onClickedUserRegist");
        sendButtonEventForGa(getString(R.string.text_ga_button_user_header));

        UserInfoActivity_.intent(this).start();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "Start onResume");

        // updateMenu is called before super.onResume, with a null argument.
        updateMenu(null);
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the home button to open or close the drawer; other items fall
        // through to the base class.
        return drawerToggle.onOptionsItemSelected(item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state once creation
        // has finished.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "Start onNewIntent");

        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the new extras and flags, not
        // the launch intent.
        setIntent(intent);
        // Recomputes the header and footer because the test number or SNID may have changed since
        // the first launch.
        initHeaderFooter();

        TimeLineFragment fragment = (TimeLineFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_time_line);

        // メッセージリスト再表示
        if (fragment != null) {
            // The fragment may be missing if it is not attached, so the list reload is skipped in
            // that case.
            fragment.initMessageList();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 57032
                && data != null) {
            // This local messageId shadows the field. It falls back to -1 when MessageActivity did
            // not put the extra.
            long messageId = data.getLongExtra("timeLineMessageId", -1);
            boolean isMessageUpdate = data.getBooleanExtra("timeLineMessageUpdate", false);
            TimeLineFragment fragment = (TimeLineFragment)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_time_line);
            if (fragment != null) {

                // メッセージを既読にする
                fragment.setMessageRead(messageId);

                // メッセージ更新処理
                if (isMessageUpdate) {
                    fragment.updateMessageData(messageId);
                }
            }
        }
    }

    //メニューが開いている場合は閉じて、終了をキャンセル
    @Override
    public void finish() {
        // drawerLayout is null until views are bound, so a finish before that point closes the
        // activity directly.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                super.finish();
            }
        } else {
            super.finish();
        }
    }
}
