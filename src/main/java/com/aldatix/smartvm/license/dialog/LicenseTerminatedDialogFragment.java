package com.aldatix.smartvm.license.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Window;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.PurchaseActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * ライセンス終了ダイアログ.
 * ライセンスが終了（解約）されたことを通知し、再購入画面へ誘導する。
 */
@EFragment(R.layout.dialog_license_terminated)
public class LicenseTerminatedDialogFragment extends DialogFragment {

    //region Properties
    /** ログ出力用TAG */
    private static final String TAG = LicenseTerminatedDialogFragment.class.getName();
    //endregion Properties

    //region Lifecycle Methods
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");

        Dialog dialog = new Dialog(getContext());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
    //endregion Lifecycle Methods

    //region AfterViews
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");

        //外部タップで消えないように設定
        getDialog().setCanceledOnTouchOutside(false);

        //戻るキーで消えないように設定する。
        setCancelable(false);
    }
    //endregion AfterViews

    //region ViewEvents
    //購入ページへボタン押下
    @Click(R.id.button_terminated_purchase)
    public void onClickedPurchase() {
        Log.d(TAG, "Start onClickedPurchase");
        PurchaseActivity_.intent(getActivity()).invisibleTestButton(true).start();
        getActivity().finish();
    }
    //endregion ViewEvents
}
