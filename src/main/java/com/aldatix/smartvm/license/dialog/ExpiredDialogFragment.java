/*
 * Shows the licence-expired dialog from the dialog_expired layout. It cannot be dismissed; its one
 * button opens the purchase screen and closes the current activity. For any destination other than
 * the US it fills in two lines: the month and day of the expiry date, and the month and day of the
 * day after. For the US it hides the second line and its message. The expiry date comes from the
 * "expiredDate" fragment argument, and the region check comes from the injected
 * DestinationCountryUtil bean.
 */
package com.aldatix.smartvm.license.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.PurchaseActivity_;
import com.aldatix.smartvm.license.util.DestinationCountryUtil;

import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_expired)
public class ExpiredDialogFragment extends DialogFragment {

    //region Properties
    /** ログ出力用TAG */
    private static final String TAG = ExpiredDialogFragment.class.getName();

    /** 期限切れ日時 */
    @FragmentArg(value = "expiredDate")
    Date expired = new Date();

    /**
     * Injected by AndroidAnnotations before initView runs. isCountryUS() chooses which text lines
     * are shown.
     */
    @Bean
    DestinationCountryUtil destinationCountryUtil;
    //endregion Properties

    //region ViewDeclaration
    @ViewById(R.id.layout_license_info)
    LinearLayout layoutLicenseInfo;
    @ViewById(R.id.textView_buy)
    TextView textViewBuyDate;
    @ViewById(R.id.textView_pass)
    TextView textViewPassDate;
    @ViewById(R.id.textView_pass_message)
    TextView textViewPassMessage;
    //endregion ViewDeclaration

    //region Lifecycle Methods
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");

        Dialog dialog = new Dialog(getContext());
        // requestFeature must be called before the window gets content. DialogFragment attaches
        // the fragment's layout only after onCreateDialog returns, so calling it here is in time.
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

        // In the US branch textViewBuyDate is not written, so it keeps whatever the layout gives
        // it.
        if (destinationCountryUtil.isCountryUS()) {
            textViewPassDate.setVisibility(View.GONE);
            textViewPassMessage.setVisibility(View.GONE);

        } else {
            // If the argument is never supplied the field stays new Date(), the current moment. It
            // is null only when null is passed in, and then the whole info block is hidden.
            if (expired != null) {
                Calendar cldExpired = Calendar.getInstance();
                cldExpired.setTime(expired);

                // Calendar.MONTH starts at 0, so January gives 0 and shows as 1. DATE is the day
                // of the month.
                String buyMessage = getString(
                        R.string.text_timeline_expired_buy,
                        cldExpired.get(Calendar.MONTH) + 1,
                        cldExpired.get(Calendar.DATE)
                );
                textViewBuyDate.setText(buyMessage);

                // Calendar.add carries over into the month and year. The last day of a month
                // becomes day 1 of the next month, and the last day of the year becomes month 1,
                // day 1.
                cldExpired.add(Calendar.DATE, 1);
                String passMessage = getString(
                        R.string.text_timeline_expired_pass,
                        cldExpired.get(Calendar.MONTH) + 1,
                        cldExpired.get(Calendar.DATE)
                );
                textViewPassDate.setText(passMessage);

            } else {
                // INVISIBLE keeps the block's space in the layout, so the dialog does not change
                // size.
                layoutLicenseInfo.setVisibility(View.INVISIBLE);
            }
        }
    }
    //endregion AfterViews

    //region ViewEvents
    //購入ページへボタン押下
    @Click(R.id.button_purchase_ok)
    public void onClickedPurchase() {
        Log.d(TAG, "Start onClickedPurchase");
        // Starts the purchase screen with invisibleTestButton set to true. It then finishes the
        // host activity, so going back from purchase does not return to the expired screen.
        PurchaseActivity_.intent(getActivity()).invisibleTestButton(true).start();
        getActivity().finish();
    }
    //endregion ViewEvents
}
