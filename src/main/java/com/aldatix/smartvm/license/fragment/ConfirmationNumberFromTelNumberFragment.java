/*
 * Drives a screen where the user confirms a phone number with a code. The code is either typed in
 * or delivered through the base class's confirmation hook, then sent to a token API on a
 * background thread; on success the completion activity starts in a cleared task. The same screen
 * can ask the server to resend the code by SMS or by call through UseStartForUsUtil. Each request
 * flips viewSwitcher to its other child and back, is tracked in one CompositeSubscription that
 * onDestroyView cancels, and reports failure as a snackbar or an error dialog. The hosting
 * activity supplies the phone number, device name and launch mode through ExtraListener.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.ConfirmationCompletionFromTelNumberActivity_;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment_;
import com.aldatix.smartvm.license.rest.NumberRegistrationTokenApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.NumberRegistrationResponseModel;
import com.aldatix.smartvm.license.rest.response.NumberRegistrationTokenResponseModel;
import com.aldatix.smartvm.license.util.ApiErrorException;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.PhoneNumberUtil;
import com.aldatix.smartvm.license.util.SnackbarUtil;
import com.aldatix.smartvm.license.util.UseStartForUsUtil;

import java.net.ConnectException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.RestAdapter;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements ErrorDialogFragment.OnClickListener so that dialogs opened by showErrDialog, which
 * make this fragment their target, can report OK and Cancel back here.
 */
@EFragment(R.layout.fragment_confirmation_number_from_tel)
public class ConfirmationNumberFromTelNumberFragment extends SmsReceiveBaseFragment implements ErrorDialogFragment.OnClickListener {
    private static final String TAG = ConfirmationNumberFromTelNumberFragment.class.getName();

    @ViewById(R.id.textView_confirmationNumberFromTel_description)
    TextView descriptionTextView;
    @ViewById(R.id.editText_confirmationNumberFromTel_edit)
    EditText confirmationNumberEditText;
    @ViewById(R.id.viewSwitcher_confirmationNumberFromTel)
    ViewSwitcher viewSwitcher;

    @Bean
    AdapterUtil adapterUtil;
    @Bean
    UseStartForUsUtil useStartForUsUtil;

    /**
     * Holds every in-flight API subscription, and is unsubscribed in onDestroyView so main-thread
     * callbacks do not reach views that are gone. In RxJava 1 an unsubscribed composite stays
     * unsubscribed, so a request added to it afterwards is cancelled at once.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Stays null when the host context does not implement ExtraListener. In that case the
     * description keeps its layout text, the resend and call buttons do nothing, and
     * launchByTimeLine falls back to false.
     */
    private ExtraListener extraListener = null;

    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");

        // Cancelled before the superclass tears the view down, so no pending onNext or onError
        // touches viewSwitcher after this point.
        subscriptions.unsubscribe();
        super.onDestroyView();
    }

    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");
        // onAttach runs before the views are bound, so extraListener is already set here whenever
        // the host provides it.
        if(extraListener != null) {
            String telNumber = PhoneNumberUtil.convertPhoneNumberToDisplayFormatForUs(extraListener.getTelNumber());
            descriptionTextView.setText(getString(R.string.text_confirmation_number_description, telNumber));
        }

        // Registers the base class's receiver once the views exist. numberRegistrationTokenByApi
        // unregisters it for the length of a token request and registers it again when that
        // request ends.
        registReceiver();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a host that implements ExtraListener supplies data; any other context leaves the
        // field null instead of failing.
        if(context instanceof ExtraListener) {
            extraListener = ((ExtraListener) context);
        }
    }

    /**
     * Overrides the base-class hook that delivers a confirmation number. The number is shown in
     * the edit box and sent straight to the token API, skipping the length check in onClickedNext.
     */
    @Override
    protected void doActionByConfirmationNumber(String confirmationNumber) {
        Log.d(TAG, "Start doActionByConfirmationNumber");
        confirmationNumberEditText.setText(confirmationNumber);
        numberRegistrationTokenByApi(confirmationNumber);
    }

    @Click(R.id.button_confirmationNumberFromTel_next)
    public void onClickedNext() {
        Log.d(TAG, "Start onClickedNext");

        String confNumber = confirmationNumberEditText.getText().toString();
        // Input shorter than four characters is rejected without a request. For example, "123"
        // shows the empty-number snackbar, while "1234" or anything longer is sent as typed.
        if(TextUtils.isEmpty(confNumber) || confNumber.length() < 4) {
            showSnackbar(getString(R.string.text_confirmation_number_number_empty_error));
        } else {
            numberRegistrationTokenByApi(confNumber);
        }
    }

    @Click(R.id.button_confirmationNumberFromTel_resend_sms)
    public void onClickedResendSms() {
        Log.d(TAG, "Start onClickedResendSms");

        if(extraListener != null) {
            // 0: notification by SMS
            numberRegistrationByApi(extraListener.getTelNumber(), 0, extraListener.getDeviceName());
        }
    }

    @Click(R.id.button_confirmationNumberFromTel_call)
    public void onClickedCall() {
        Log.d(TAG, "Start onClickedCall");

        if(extraListener != null) {
            // 1: notification by call
            numberRegistrationByApi(extraListener.getTelNumber(), 1, extraListener.getDeviceName());
        }
    }

    /**
     * Sends a confirmation number to the token API and handles the outcome on the main thread. The
     * base receiver is unregistered for the whole request and registered again in onError and in
     * onNext. The switcher flips before subscribing and flips back in onError or onNext, but not
     * in onCompleted, so it returns exactly once per request.
     */
    private void numberRegistrationTokenByApi(String token) {
        Log.d(TAG, "Start numberRegistrationTokenByApi");

        unregistReceiver();
        viewSwitcher.showNext();

        // subscribeOn runs each call on a new thread. observeOn brings the callbacks back to the
        // main thread, where they touch views, show dialogs and start an activity.
        subscriptions.add(
                doNumberRegistrationTokenProc(token)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onCompleted() {
                                Log.d(ConfirmationNumberFromTelNumberFragment.TAG, "Start onCompleted");
                            }

                            @Override
                            public void onError(Throwable error) {
                                Log.e(ConfirmationNumberFromTelNumberFragment.TAG, "onError: numberregistrationtoken API", error);
                                viewSwitcher.showPrevious();

                                // エラーダイアログ表示
                                String message = error.getMessage();
                                // A transport failure arrives as a ConnectException whose message
                                // comes from ApiObservableErrorUtil. If that message equals the
                                // network-error string, a "nonetworkset" dialog with no text
                                // appears and the activity stays open. Any other message gets an
                                // "authentication" dialog, which finishes the activity on OK.
                                if (error instanceof ConnectException) {
                                    if(message.equals(getString(R.string.text_network_error))) {
                                        showErrDialog("nonetworkset", "");
                                    } else {
                                        showErrDialog("authentication", message);
                                    }
                                } else if (error instanceof ApiErrorException) {
                                    // The ApiErrorException message is either one of five raw
                                    // result codes or text that is already translated;
                                    // showNumberRegistrationTokenApiError tells them apart in its
                                    // switch.
                                    showNumberRegistrationTokenApiError(message);
                                } else {
                                    showErrDialog("authentication", getString(R.string.text_confirmation_number_unknown_error));
                                }

                                // BroadcastReceiverの登録
                                registReceiver();
                            }

                            @Override
                            public void onNext(String telNumber) {
                                Log.d(ConfirmationNumberFromTelNumberFragment.TAG, "Start onNext");
                                viewSwitcher.showPrevious();

                                // 次画面起動
                                boolean launchByTimeLine = false;
                                if(extraListener != null) {
                                    launchByTimeLine = extraListener.launchByTimeLine();
                                }
                                // FLAG_ACTIVITY_CLEAR_TASK combined with NEW_TASK clears the task
                                // the completion activity would join and starts that activity as
                                // the task's root.
                                ConfirmationCompletionFromTelNumberActivity_.intent(getContext())
                                        .telNumber(telNumber)
                                        .launchByTimeLine(launchByTimeLine)
                                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .start();

                                // BroadcastReceiverの登録
                                registReceiver();
                            }
                        }));
    }

    /**
     * Builds the token request as an Observable of the confirmed phone number. onErrorResumeNext
     * sits before flatMap, so it turns only failures of the call itself into ConnectException. The
     * ApiErrorException that flatMap raises for a non-OK result code is downstream of it and is
     * never remapped.
     */
    private Observable<String> doNumberRegistrationTokenProc(String token) {
        Log.d(TAG, "Start doNumberRegistrationTokenProc");

        // get numberregistrationtoken API adapter
        RestAdapter apiAdapter = adapterUtil.createApiAdapter(true, "===API numberregistrationtoken===");
        // create numberregistrationtoken API
        NumberRegistrationTokenApi numberRegistrationTokenApi = apiAdapter.create(NumberRegistrationTokenApi.class);

        return numberRegistrationTokenApi.numberRegistrationToken(token)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends NumberRegistrationTokenResponseModel>>() {
                    @Override
                    public Observable<? extends NumberRegistrationTokenResponseModel> call(Throwable throwable) {
                        Log.e(TAG, "onErrorResumeNext: numberregistrationtoken API");
                        // Any throwable from the call is turned into user-facing text, with the
                        // unknown-error string as the fallback, and rethrown as ConnectException
                        // so the subscriber handles it in its first branch.
                        String errMessage = ApiObservableErrorUtil.getRetrofitErrorMessage(getContext(), throwable,
                                R.string.text_confirmation_number_unknown_error);

                        // addValueAsLastCause attaches a record holding null as the deepest cause.
                        // The ConnectException message, which is what the subscriber reads, is
                        // unchanged.
                        return Observable.error(
                                OnErrorThrowable.addValueAsLastCause(new ConnectException(errMessage), null));
                    }
                })
                .flatMap(new Func1<NumberRegistrationTokenResponseModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(NumberRegistrationTokenResponseModel response) {
                        Observable<String> result;
                        Log.d(TAG, "Start call: numberregistrationtoken API result");
                        // Only "OK" emits a value: the number from the response, which onNext
                        // passes to the completion screen.
                        if (response.resultCode.equals("OK")) {
                            result = Observable.just(response.number);
                        } else {
                            String message;
                            // These five codes pass through untranslated so that
                            // showNumberRegistrationTokenApiError can choose a message and decide
                            // whether to finish. Any other code is translated here and lands in
                            // that method's default branch as display text. For example,
                            // "INFO_LOCKED_OUT" arrives as is, while an unlisted code arrives as
                            // the text getApiErrorMessage returns.
                            switch (response.resultCode) {
                                case "WARN_INPUT_PARAM":
                                case "WARN_NOT_IN_IDENTIFICATION":
                                case "INFO_ALREADY_EXPIRED":
                                case "INFO_INVALID_TOKEN":
                                case "INFO_LOCKED_OUT":
                                    message = response.resultCode;
                                    break;
                                default:
                                    message = ApiObservableErrorUtil.getApiErrorMessage(getContext(), response.resultCode,
                                            R.string.text_confirmation_number_unknown_error);
                                    break;
                            }
                            result = Observable.error(
                                    OnErrorThrowable.addValueAsLastCause(new ApiErrorException(message), null));
                        }

                        return result;
                    }
                });
    }

    /**
     * Asks the server to send the code again to the host's number. Unlike the token flow, this
     * leaves the base receiver registered, and no failure here finishes the activity: apart from
     * the no-network dialog, every failure is a snackbar. The switcher flips back in onCompleted
     * or onError.
     */
    private void numberRegistrationByApi(String telNumber, int notificationType, String deviceName) {
        Log.d(TAG, "Start numberRegistrationByApi");

        viewSwitcher.showNext();
        // Converts the host's number to the API parameter format, with "+1" as the country prefix.
        String apiParamTelNumber = PhoneNumberUtil.convertPhoneNumberToApiParamFormat(telNumber, "+1");

        subscriptions.add(
                useStartForUsUtil.doNumberRegistrationProc(apiParamTelNumber, notificationType, deviceName)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<NumberRegistrationResponseModel>() {
                            @Override
                            public void onCompleted() {
                                Log.d(ConfirmationNumberFromTelNumberFragment.TAG, "Start onCompleted");
                                viewSwitcher.showPrevious();
                            }

                            @Override
                            public void onError(Throwable error) {
                                Log.e(ConfirmationNumberFromTelNumberFragment.TAG, "onError: numberregistration API", error);
                                viewSwitcher.showPrevious();

                                // エラーダイアログ表示
                                String message = error.getMessage();
                                if (error instanceof ConnectException) {
                                    if(message.equals(getString(R.string.text_network_error))) {
                                        showErrDialog("nonetworkset", "");
                                    } else {
                                        showSnackbar(message);
                                    }
                                } else if (error instanceof ApiErrorException) {
                                    showNumberRegistrationApiError(message);
                                } else {
                                    showSnackbar(getString(R.string.text_tel_number_regist_unknown_error));
                                }
                            }

                            @Override
                            public void onNext(NumberRegistrationResponseModel response) {
                                Log.d(ConfirmationNumberFromTelNumberFragment.TAG, "Start onNext");
                                // do nothing.
                            }
                        }));
    }

    @Override
    public void onOkClicked(String kind, String tag) {
        Log.d(TAG, "Start onOkClicked");
        // Only a dialog shown with the "authentication" tag closes the host activity on OK; with
        // "nonetworkset" the activity stays open.
        if(tag.equals("authentication")) {
            getActivity().finish();
        }
    }

    @Override
    public void onCancelClicked(String kind, String tag) {
        Log.d(TAG, "Start onCancelClicked");
    }

    /**
     * API Errorの表示
     *
     * @param errCode API エラーコード
     */
    private void showNumberRegistrationTokenApiError(String errCode) {
        String message;
        boolean isFinish = false;
        // WARN_INPUT_PARAM and INFO_INVALID_TOKEN leave isFinish false, so the user gets a
        // snackbar and can retype. The other three codes and every unlisted value lead to an
        // "authentication" dialog. In the default case errCode is already display text from
        // doNumberRegistrationTokenProc, so it is shown unchanged.
        switch (errCode) {
            case "WARN_INPUT_PARAM":
                message = getString(R.string.text_confirmation_number_token_error);
                break;
            case "WARN_NOT_IN_IDENTIFICATION":
                message = getString(R.string.text_confirmation_number_not_identical_tel_error);
                isFinish = true;
                break;
            case "INFO_ALREADY_EXPIRED":
                message = getString(R.string.text_confirmation_number_expired_error);
                isFinish = true;
                break;
            case "INFO_INVALID_TOKEN":
                message = getString(R.string.text_confirmation_number_token_error);
                break;
            case "INFO_LOCKED_OUT":
                message = getString(R.string.text_confirmation_number_locked_out_error);
                isFinish = true;
                break;
            default:
                message = errCode;
                isFinish = true;
                break;
        }

        if(isFinish) {
            // Wraps the detail text in the from-tel error template before the dialog shows it.
            String errMsg = getString(R.string.text_confirmation_number_from_tel_error, message);
            showErrDialog("authentication", errMsg);
        } else {
            showSnackbar(message);
        }
    }

    /**
     * API Errorの表示
     *
     * @param errCode API エラーコード
     */
    private void showNumberRegistrationApiError(String errCode) {
        String message;
        // Every outcome here is a snackbar, so a failed resend never leaves the screen.
        // INFO_ALREADY_REGISTERED is looked up through ApiObservableErrorUtil, falling back to the
        // unknown-registration string. Unlisted values are shown as the errCode text itself.
        switch (errCode) {
            case "WARN_INPUT_PARAM":
                message = getString(R.string.text_tel_number_regist_input_param_error);
                break;
            case "INFO_LOCKED_OUT":
                message = getString(R.string.text_tel_number_regist_locked_out_error);
                break;
            case "INFO_ALREADY_REGISTERED":
                message = ApiObservableErrorUtil.getApiErrorMessage(getContext(),
                        "INFO_ALREADY_REGISTERED",
                        R.string.text_tel_number_regist_unknown_error);
                break;
            case "INFO_NOT_US_TELNUMBER":
                message = getString(R.string.text_tel_number_regist_us_number_error);
                break;
            default:
                message = errCode;
                break;
        }

        showSnackbar(message);
    }

    private void showSnackbar(String text) {
        SnackbarUtil.showSnackbar(getView(), text);
    }

    private void showErrDialog(String tag, String errMessage) {
        // エラーダイアログ表示
        ErrorDialogFragment dialog = ErrorDialogFragment_.builder().errMessage(errMessage).build();
        // Makes this fragment the dialog's target fragment. In this class the tag passed to show
        // is always "authentication" or "nonetworkset", the values onOkClicked distinguishes.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), tag);
    }

    /**
     * Implemented by the hosting activity. initView formats getTelNumber for display and
     * numberRegistrationByApi formats it for the API, while launchByTimeLine goes unchanged to the
     * completion screen.
     */
    public interface ExtraListener {
        String getTelNumber();
        String getDeviceName();

        boolean launchByTimeLine();
    }
}
