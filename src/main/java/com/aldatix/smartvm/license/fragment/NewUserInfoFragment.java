/*
 * Shows the screen for a user who has not yet registered, with a button that opens the
 * registration activity. init sets the visibility of a "register later" link from a fragment
 * argument and shows the stored serial, hiding the whole serial row when none is stored. The
 * "later" link starts the timeline as the root of a new task and finishes the host activity.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.activity.UserRegistActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_new_user_info)
public class NewUserInfoFragment extends UserInfoBaseFragment {

    private static final String TAG = NewUserInfoFragment.class.getName();

    @ViewById(R.id.textView_user_info_serial)
    TextView textViewSerial;

    @ViewById(R.id.textView_reg_later)
    TextView textViewRegLater;

    @ViewById(R.id.layout_user_info_serial)
    LinearLayout layoutSerial;

    /**
     * Filled from the fragment arguments; without the argument the link stays hidden.
     */
    @FragmentArg
    public Boolean isShowRegLaterLink = false;

    @Override
    protected void init() {
        Log.d(TAG, "Start init");

        if (isShowRegLaterLink) {
            textViewRegLater.setVisibility(View.VISIBLE);
        } else {
            textViewRegLater.setVisibility(View.GONE);
        }

        // シリアル入力をしていなかった場合レイアウトを非表示
        if (TextUtils.isEmpty(preferences.ex_serial().get())) {
            layoutSerial.setVisibility(View.GONE);
        } else {
            textViewSerial.setText(preferences.ex_serial().get());
        }
    }

    @Click(R.id.button_user_info_regist)
    public void onClickedRegist() {
        Log.d(TAG, "Start onClickedRegist");

        UserRegistActivity_.intent(getContext()).start();
    }

    @Click(R.id.textView_reg_later)
    public void onClickedRegLater() {
        Log.d(TAG, "Start onClickedRegLater");

        // NEW_TASK combined with CLEAR_TASK removes the existing task, so the timeline becomes its
        // only activity and Back does not return to this screen.
        TimeLineActivity_.intent(this.getContext())
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .start();
        getActivity().finish();
    }

}
