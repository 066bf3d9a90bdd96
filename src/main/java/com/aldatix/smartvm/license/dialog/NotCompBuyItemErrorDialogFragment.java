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
 * 購入未完了エラーダイアログ.
 * Google Playでの購入は済んでいるがライセンスの登録が完了していないことを通知し、
 * 購入画面（購入の復元）へ誘導する。
 */
@EFragment(R.layout.dialog_not_comp_buy_item_error)
public class NotCompBuyItemErrorDialogFragment extends DialogFragment {

    //region Properties
    /** ログ出力用TAG */
    private static final String TAG = NotCompBuyItemErrorDialogFragment.class.getName();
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
    @Click(R.id.button_not_comp_buy_item_ok)
    public void onClickedPurchase() {
        Log.d(TAG, "Start onClickedPurchase");
        PurchaseActivity_.intent(getActivity()).start();
        getActivity().finish();
    }
    //endregion ViewEvents
}
