package com.aldatix.smartvm.license.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.util.PhoneNumberUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import roboguice.fragment.RoboFragment;

/**
 * 端末識別完了画面 Fragment.
 * 識別された電話番号を表示し、次へでタイムラインへ遷移する.
 * (識別時にtel_settingがtrueになっているため、タイムラインからこの端末の電話番号登録へ進む)
 */
@EFragment(R.layout.fragment_confirmation_completion_from_identification)
public class ConfirmationCompletionFromIdentificationFragment extends RoboFragment {

    private static final String TAG = ConfirmationCompletionFromIdentificationFragment.class.getName();

    @ViewById(R.id.textView_confirmationCompFromId_description)
    TextView descriptionTextView;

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
            descriptionTextView.setText(getString(R.string.text_confirmation_completion_from_id_description, telNumber));
        }
    }

    /**
     * 次へボタン押下時処理.
     */
    @Click(R.id.button_confirmationCompFromId_next)
    public void onClickedNext() {
        Log.d(TAG, "Start onClickedNext");

        TimeLineActivity_.intent(getContext())
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .start();
        getActivity().finish();
    }

    /**
     * Activityに追加拡張するインタフェース.
     */
    public interface ExtraListener {
        /**
         * 識別された電話番号.
         * @return 電話番号
         */
        String getTelNumber();
    }
}
