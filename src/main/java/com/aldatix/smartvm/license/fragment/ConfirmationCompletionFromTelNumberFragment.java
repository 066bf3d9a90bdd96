package com.aldatix.smartvm.license.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.SettingGuideUSActivity_;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.util.PhoneNumberUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import roboguice.fragment.RoboFragment;

/**
 * 電話番号登録完了画面 Fragment.
 * 登録した電話番号を表示し、次へで利用開始の流れ(セットアップガイド)か、
 * タイムラインから起動された場合はタイムラインに戻る.
 */
@EFragment(R.layout.fragment_confirmation_completion_from_tel)
public class ConfirmationCompletionFromTelNumberFragment extends RoboFragment {

    private static final String TAG = ConfirmationCompletionFromTelNumberFragment.class.getName();

    @ViewById(R.id.textView_confirmationCompFromTel_description)
    TextView descriptionTextView;

    @Pref
    AppPrefs_ preferences;

    private ExtraListener extraListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ExtraListener) {
            extraListener = (ExtraListener) context;
        }
    }

    /**
     * 画面を構築する.
     */
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");

        if (extraListener != null) {
            String telNumber = PhoneNumberUtil.convertPhoneNumberToDisplayFormatForUs(extraListener.getTelNumber());
            descriptionTextView.setText(getString(R.string.text_confirmation_completion_from_tel_description, telNumber));
        }
    }

    /**
     * 次へボタン押下時処理.
     * 電話番号の登録が済んだのでtel_settingをfalseにし、次の画面へ遷移する.
     */
    @Click(R.id.button_confirmationCompFromTel_next)
    public void onClickedNext() {
        Log.d(TAG, "Start onClickedNext");

        preferences.tel_setting().put(false);

        boolean launchByTimeLine = false;
        if (extraListener != null) {
            launchByTimeLine = extraListener.launchByTimeLine();
        }

        if (launchByTimeLine) {
            // タイムラインへ戻る
            TimeLineActivity_.intent(getContext())
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .start();
        } else {
            // 利用開始の流れ: 転送設定のセットアップガイドへ
            SettingGuideUSActivity_.intent(getContext())
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .start();
        }
        getActivity().finish();
    }

    /**
     * Activityに追加拡張するインタフェース.
     */
    public interface ExtraListener {
        /**
         * 登録した電話番号.
         * @return 電話番号
         */
        String getTelNumber();

        /**
         * タイムラインから起動されたか.
         * @return true:タイムラインから起動
         */
        boolean launchByTimeLine();
    }
}
