/*
 * Collects the user's phone number, runs an identification request for it and, on success, opens
 * the confirmation-number screen with the converted number. After the views are bound, the field
 * is prefilled from the device's line number. Pressing next checks that the field isn't empty,
 * then goes through the generated SMS permission dispatcher. Both the granted and the denied
 * callbacks continue to the same request, so the permission outcome never blocks it. Errors are
 * sorted by exception type into a dialog or a snackbar, and requests are held in a
 * CompositeSubscription released in onDestroyView.
 */
package com.aldatix.smartvm.license.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.ConfirmationNumberFromIdentificationActivity_;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment_;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.IdentificationResponseModel;
import com.aldatix.smartvm.license.util.AndroidIdUtil;
import com.aldatix.smartvm.license.util.ApiErrorException;
import com.aldatix.smartvm.license.util.PhoneNumberUtil;
import com.aldatix.smartvm.license.util.SnackbarUtil;
import com.aldatix.smartvm.license.util.TelephonyInfoUtil;
import com.aldatix.smartvm.license.util.UseStartForUsUtil;

import java.net.ConnectException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EFragment(R.layout.fragment_identification)
public class IdentificationFragment extends SmsPermissionBaseFragment implements ErrorDialogFragment.OnClickListener {
    private static final String TAG = IdentificationFragment.class.getName();

    @ViewById(R.id.viewSwitcher_identification)
    ViewSwitcher viewSwitcher;

    @Bean
    AdapterUtil adapterUtil;
    @Bean
    UseStartForUsUtil useStartForUsUtil;

    @ViewById(R.id.editText_identification_number)
    EditText numberEditText;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");
        subscriptions.unsubscribe();
        super.onDestroyView();
    }

    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");
        String number = TelephonyInfoUtil.getLine1Number(getContext());
        // Leaves the field as laid out when the device reports no number.
        if (!TextUtils.isEmpty(number)) {
            numberEditText.setText(number);
        }
    }

    @Click(R.id.button_identification_execute)
    public void onClickedNext(){
        Log.d(TAG, "Start onClickedMNext");
        String number = numberEditText.getText().toString();

        if (TextUtils.isEmpty(number)) {
            showSnackbar(getString(R.string.text_tel_number_regist_number_empty_error));
        } else {
            // Calls through the generated dispatcher rather than the permission method directly,
            // so the runtime permission request and its result are handled; the flow ends in
            // smsPermissionGranted or smsPermissionDenied.
            SmsPermissionBaseFragmentPermissionsDispatcher.checkSmsPermissionWithCheck(this);
        }
    }

    @Override
    protected void smsPermissionDenied() {
        Log.d(TAG, "Start smsPermissionDenied");
        identification();
    }

    @Override
    protected void smsPermissionGranted() {
        Log.d(TAG, "Start smsPermissionGranted");
        identification();
    }

    @Click(R.id.button_identification_cancel)
    public void onClickedCancel(){
        Log.d(TAG, "Start onClickedCancel");
        getActivity().finish();
    }

    private void identification(){
        Log.d(TAG, "Start identification");
        // Reads the field again here rather than carrying the value over from onClickedNext, so
        // what is sent is the text present when the permission flow finishes.
        String number = numberEditText.getText().toString();
        identificationByApi(number);
    }

    private void identificationByApi(String number) {
        Log.d(TAG, "Start identificationByApi");
        // Flips the switcher forward for the request; onNext and onError flip it back, while
        // onCompleted leaves it alone.
        viewSwitcher.showNext();
        // Converts the number with "+1" as the country prefix; the converted form, not the typed
        // text, is what is sent and later passed to the confirmation screen.
        final String telNumber = PhoneNumberUtil.convertPhoneNumberToApiParamFormat(number,
                                "+1");
        final String androidId = AndroidIdUtil.getAndroidId(getContext());
        // Work runs on a new thread and results arrive on the main thread, because the callbacks
        // update views and start an activity.
        subscriptions.add(useStartForUsUtil.doIdentificationProc(telNumber, 0, androidId).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<IdentificationResponseModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: identification API", e);
                        viewSwitcher.showPrevious();
                        String message = e.getMessage();

                        // ネットワークエラー等が発生した際の処理
                        if (e instanceof ConnectException) {
                            if (message.equals(getString(R.string.text_network_error))) {
                                showErrDialog("nonetworkset");
                            } else {
                                showSnackbar(message);
                            }
                        } else if (e instanceof ApiErrorException) {
                            showIdentificationApiError(message);
                        } else {
                            showSnackbar(getString(R.string.text_identification_unknown_error));
                        }
                    }

                    @Override
                    public void onNext(IdentificationResponseModel responseModel) {
                        Log.d(TAG, "Start onNext");
                        viewSwitcher.showPrevious();
                        // 認証画面に遷移
                        ConfirmationNumberFromIdentificationActivity_.intent(getContext()).telNumber(telNumber).start();
                    }
                }));
    }

    @Override
    public void onOkClicked(String kind, String tag) {
        Log.d(TAG,"Start onOkClicked");
    }

    @Override
    public void onCancelClicked(String kind, String tag) {
        Log.d(TAG,"Start onCancelClicked");
    }

    /**
     * Maps four known error codes to localized messages; any unlisted code is shown to the user
     * verbatim as the snackbar text.
     */
    private void showIdentificationApiError(String errCode) {

        String message;
        switch (errCode) {
            case "WARN_INPUT_PARAM":
                message = getString(R.string.text_identification_input_param_error);
                break;
            case "INFO_NOT_REGISTERED":
                message = getString(R.string.text_identification_registered_error);
                break;
            case "INFO_LOCKED_OUT":
                message = getString(R.string.text_identification_locked_out_error);
                break;
            case "INFO_NOT_US_TELNUMBER":
                message = getString(R.string.text_identification_us_number_error);
                break;
            default:
                message = errCode;
                break;
        }

        showSnackbar(message);
    }

    private void showSnackbar(String message) {
        SnackbarUtil.showSnackbar(getView(), message);
    }

    private void showErrDialog(String tag) {
        // No message is set on this dialog; the tag passed to show names the fragment transaction.
        ErrorDialogFragment dialog = ErrorDialogFragment_.builder().build();
        dialog.setTargetFragment(IdentificationFragment.this, 0);
        dialog.show(getFragmentManager(), tag);
    }
}
