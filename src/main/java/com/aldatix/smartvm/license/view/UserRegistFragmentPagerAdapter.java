/*
 * Pager adapter with two fixed tabs, new-user and existing-user registration, each kept in
 * mPagerFragments as a pair of title and fragment. The list is built once in the constructor, and
 * getItem, getCount and getPageTitle index into it by position, so 0 and 1 are the only valid
 * positions. setEditText writes a mail address and password into the input fields of the fragment
 * at a given position.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.fragment.ExistUserRegistFragment_;
import com.aldatix.smartvm.license.fragment.NewUserRegistFragment_;

import java.util.ArrayList;
import java.util.List;

public class UserRegistFragmentPagerAdapter extends FragmentPagerAdapter {
    /** ログ出力用タグ */
    private static final String TAG = UserRegistFragmentPagerAdapter.class.getName();

    private List<PagerFragment> mPagerFragments = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public UserRegistFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        Log.d(TAG, "Start UserRegistFragmentPagerAdapter");

        // Order of the adds sets tab order: new-user registration at position 0, existing-user at
        // position 1.
        mPagerFragments
                .add(new PagerFragment(context.getString(R.string.text_new_user_regist_tab),
                        NewUserRegistFragment_.builder().build()));
        mPagerFragments
                .add(new PagerFragment(context.getString(R.string.text_exist_user_regist_tab),
                        ExistUserRegistFragment_.builder().build()));
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "Start getItem");
        Log.d(TAG, String.format("Position: %d", position));

        // Returns the same fragment instance each time, and an out-of-range position throws from
        // List.get.
        return mPagerFragments.get(position).pagerFragment;
    }

    @Override
    public int getCount() {
        return mPagerFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.d(TAG, "Start getPageTitle");
        Log.d(TAG, String.format("Position: %d", position));

        return mPagerFragments.get(position).fragmentTitle;
    }

    /**
     * Returns false only when position is at or past the list size, for example 2. It still
     * returns true when nothing is written because the fragment has no view yet or a field is
     * missing, for example position 1 before its view exists. A negative position throws from
     * List.get.
     */
    public boolean setEditText(int position, String mail, String password) {

        Log.d(TAG, "Start setEditText");

        EditText userRegistMailAddress = null;
        EditText userRegistPassword = null;

        boolean result = true;

        if (mPagerFragments.size() <= position) {

            result = false;

        } else {

            Fragment pageFragment = mPagerFragments.get(position).pagerFragment;

            if (pageFragment != null) {

                View pageFragmentView = pageFragment.getView();

                if (pageFragmentView != null) {

                    userRegistMailAddress =
                            (EditText) pageFragmentView
                                    .findViewById(R.id.editText_user_regist_mail);

                    userRegistPassword =
                            (EditText) pageFragmentView
                                    .findViewById(R.id.editText_user_regist_password);

                    // Both fields are written only when both are found, so one field is never
                    // filled without the other.
                    if (userRegistMailAddress != null && userRegistPassword != null) {

                        userRegistMailAddress.setText(mail);
                        userRegistPassword.setText(password);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Pairs a tab title with the fragment shown under it.
     */
    private class PagerFragment {
        public String fragmentTitle;
        public Fragment pagerFragment;

        public PagerFragment(String fragmentTitle, Fragment pagerFragment) {
            this.fragmentTitle = fragmentTitle;
            this.pagerFragment = pagerFragment;
        }
    }
}
