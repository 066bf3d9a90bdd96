/*
 * Hosts the registration tabs. A TabLayout is bound to a GaViewPager whose pages come from
 * UserRegistFragmentPagerAdapter. A page-change listener gives analytics a screen name for each
 * position. changePage lets the caller hand a mail address and password to the next tab and switch
 * to it.
 */
package com.aldatix.smartvm.license.fragment;

import android.support.design.widget.TabLayout;
import android.util.Log;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.view.GaViewPager;
import com.aldatix.smartvm.license.view.UserRegistFragmentPagerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import roboguice.fragment.RoboFragment;

/**
 * ユーザー登録画面のフラグメント
 */
@EFragment(R.layout.fragment_user_regist)
public class UserRegistFragment extends RoboFragment {

    private static final String TAG = UserRegistFragment.class.getName();

    /** タブを表示するための領域 */
    @ViewById(R.id.tabLayout_user_regist)
    TabLayout tabLayout;

    /** タブの領域に表示する画面の内容を保持するViewPager */
    @ViewById(R.id.viewPager_user_regist)
    GaViewPager viewPager;

    /**
     * 初期化処理を行います。
     */
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");
        // The adapter is built with the activity's fragment manager, so the tab pages belong to
        // the activity rather than to this fragment.
        UserRegistFragmentPagerAdapter adapter = new UserRegistFragmentPagerAdapter(getActivity(), getActivity().getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(
                new GaViewPager.OnPageChangeListenerGa() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public String getScreenName(int position) {
                        // Position 0 is reported as the new-user screen and every other position
                        // as the existing-user screen; the other three callbacks do nothing.
                        return position == 0 ? getContext().getString(R.string.text_ga_screen_new_user_regist)
                                : getContext().getString(R.string.text_ga_screen_exist_user_regist);
                    }
                });
    }

    /**
     * 次のタブにメールアドレスとパスワードを設定し、設定できた場合はそのタブを表示します。
     *
     * @param mail メールアドレス
     * @param password パスワード
     */
    public void changePage(final String mail, final String password) {
        Log.d(TAG, "Start change");

        // Posting to the UI thread lets changePage be called from any thread, since the pager can
        // only be changed on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ViewPager切り替え
                int item = viewPager.getCurrentItem() + 1;
                UserRegistFragmentPagerAdapter adapter = (UserRegistFragmentPagerAdapter) viewPager.getAdapter();
                // The target is the tab after the current one; setEditText reports whether the
                // values were set, and the page changes only when it returns true.
                boolean res = adapter.setEditText(item, mail, password);
                if (res) {
                    viewPager.setCurrentItem(item);
                }
            }
        });

    }
}
