/*
 * Drives the screen where the user enters a confirmation number for a phone number supplied by the
 * host activity through ExtraListener. The number can be typed and sent with the Next button, or
 * filled in and sent automatically through doActionByConfirmationNumber. Each submission runs the
 * identificationtoken request chain built by doIdentificationTokenProc. Success stores the
 * returned credentials in preferences and opens the completion screen in a cleared task; failures
 * are sorted into snackbars or error dialogs. The resend and call buttons request a new code
 * through identificationByApi. All requests share the subscriptions composite and toggle
 * viewSwitcher forward for progress and back when a result or error arrives.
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
import com.aldatix.smartvm.license.activity.ConfirmationCompletionFromIdentificationActivity_;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.IdentificationTokenApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.IdentificationResponseModel;
import com.aldatix.smartvm.license.rest.response.IdentificationTokenResponseModel;
import com.aldatix.smartvm.license.util.AndroidIdUtil;
import com.aldatix.smartvm.license.util.ApiErrorException;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.PhoneNumberUtil;
import com.aldatix.smartvm.license.util.SecretKeyUtil;
import com.aldatix.smartvm.license.util.SnackbarUtil;
import com.aldatix.smartvm.license.util.UseStartForUsUtil;

import java.net.ConnectException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.RestAdapter;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 確認番号入力画面 Fragment
 */
@EFragment(R.layout.fragment_confirmation_number_from_identification)
public class ConfirmationNumberFromIdentificationFragment extends SmsReceiveBaseFragment
        implements ErrorDialogFragment.OnClickListener {
    // ログ用
    private static final String TAG = ConfirmationNumberFromIdentificationFragment.class.getName();

    /**
     * StartForUsユーティリティ
     */
    @Bean
    UseStartForUsUtil useStartForUsUtil;

    /**
     * アダプタユーティリティ
     */
    @Bean
    AdapterUtil adapterUtil;

    /**
     * シークレットキーユーティリティ
     */
    @Bean
    SecretKeyUtil secretKeyUtil;

    /**
     * アプリケーション固有情報
     */
    @Pref
    AppPrefs_ preferences;

    /**
     * Filled by initView with the formatted phone number, and only when the host activity
     * implements ExtraListener.
     */
    @ViewById(R.id.textView_confirmationNumberFromId_description)
    TextView descriptionTextView;

    @ViewById(R.id.editText_confirmationNumberFromId_edit)
    EditText confirmationNumberEditText;

    /**
     * showNext switches to the progress child before each request, and showPrevious switches back
     * in every onNext and onError, so each request leaves the switcher on the child it started
     * from.
     */
    @ViewById(R.id.viewSwitcher_confirmationNumberFromId)
    ViewSwitcher viewSwitcher;

    /* 購読管理 */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Stays null when the host context does not implement ExtraListener. The description is then
     * left unset, and the resend and call buttons do nothing.
     */
    private ExtraListener extraListener = null;

    /**
     * Unsubscribing before super stops any pending onNext or onError from reaching views that the
     * subclass sets to null after this call returns.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");
        // 購読解除
        subscriptions.unsubscribe();
        super.onDestroyView();
    }

    /**
     * Runs after the views are bound, and onAttach has already run by then, so extraListener is
     * set here if the host implements it. The registReceiver call here pairs with the
     * unregistReceiver call made when a token request starts.
     */
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");
        if (extraListener != null) {
            // The raw number from the host is reformatted for display and inserted into the
            // description string resource as its format argument.
            String displayNumber = PhoneNumberUtil.convertPhoneNumberToDisplayFormatForUs(extraListener.getTelNumber());
            // 説明文の設定
            descriptionTextView.setText(
                    getString(R.string.text_confirmation_number_description, displayNumber));
        }
        // SMS受信registReceiver
        registReceiver();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // ExtraListenerの実装チェック
        if (context instanceof ExtraListener) {
            extraListener = (ExtraListener) context;
        }
    }

    /**
     * Hook called with a confirmation number from outside the screen. It shows the number in the
     * input and submits it straight away, bypassing the length check that onClickedNext applies.
     */
    @Override
    protected void doActionByConfirmationNumber(String confirmationNumber) {
        Log.d(TAG, "Start doActionByConfirmationNumber");
        confirmationNumberEditText.setText(confirmationNumber);
        identificationTokenApiByApi(confirmationNumber);
    }

    @Click(R.id.button_confirmationNumberFromId_next)
    public void onClickedNext() {
        Log.d(TAG, "Start onClickedNext");
        String confirmationNumber = confirmationNumberEditText.getText().toString();
        // Requires at least 4 characters and sets no upper bound or digit check. For example,
        // "123" shows the empty or short error snackbar, while "1234" or "12345" is submitted.
        if (TextUtils.isEmpty(confirmationNumber) || confirmationNumber.length() < 4) {
            // 認証コードが空欄の場合、エラーメッセージ表示
            showSnackbar(getString(R.string.text_confirmation_number_number_empty_error));
        } else {
            identificationTokenApiByApi(confirmationNumber);
        }
    }

    @Click(R.id.button_confirmationNumberFromId_resend_sms)
    public void onClickedResendSms() {
        Log.d(TAG, "Start onClickedResendSms");
        if (extraListener != null) {
            // identification API呼び出し(通知区分=SMS)
            identificationByApi(extraListener.getTelNumber(), 0);
        }
    }

    @Click(R.id.button_confirmationNumberFromId_call)
    public void onClickedCall() {
        Log.d(TAG, "Start onClickedCall");
        if (extraListener != null) {
            // identification API呼び出し(通知区分=着信)
            identificationByApi(extraListener.getTelNumber(), 1);
        }
    }

    /**
     * identificationtoken API呼び出し
     * @param confirmationNumber 確認番号
     */
    private void identificationTokenApiByApi(String confirmationNumber) {
        // unregistReceiver runs before the request, and registReceiver runs again in both onNext
        // and onError, so receiver-driven submission is off only while a request is in flight. The
        // work subscribes on a new thread and is observed on the main thread, because the
        // callbacks touch views and preferences.
        Log.d(TAG, "Start identificationTokenApiByApi");
        // SMS受信unregistReceiver
        unregistReceiver();
        // プログレス表示
        viewSwitcher.showNext();

        // identificationtoken API呼び出し用Observableの生成
        Observable<IdentificationTokenResponseModel> observable = doIdentificationTokenProc(confirmationNumber);
        // Observableへ購読の呼び出し
        subscriptions.add(observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<IdentificationTokenResponseModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError sorts by exception type from doIdentificationTokenProc. A
                        // ConnectException carrying exactly the network error text opens the
                        // no-network dialog; any other ConnectException is wrapped in the from-id
                        // error text and shown in an authentication dialog, whose OK finishes the
                        // activity. An ApiErrorException goes to showIdentificationTokenApiError,
                        // and anything else becomes the unknown-error authentication dialog.
                        Log.e(TAG, "onError: identificationtoken API", e);
                        // プログレスを非表示
                        viewSwitcher.showPrevious();
                        // エラーの振り分け
                        String message = e.getMessage();
                        if (e instanceof ConnectException) {
                            if (message.equals(getString(R.string.text_network_error))) {
                                // 通信エラーの場合Dialog表示
                                showErrDialog(DIALOG_KIND_NONETWORKSET_MANUAL, "");
                            } else {
                                message = getString(R.string.text_confirmation_number_from_id_error,
                                        message);
                                showErrDialog(DIALOG_KIND_AUTHENTICATION, message);
                            }
                        } else if (e instanceof ApiErrorException) {
                            // API実行の結果がＮＧ（resultCode=NGの場合）
                            showIdentificationTokenApiError(message);
                        } else {
                            // 不明なエラーの場合Dialog表示
                            message = getString(R.string.text_confirmation_number_from_id_error,
                                    getString(R.string.text_confirmation_number_unknown_error));
                            showErrDialog(DIALOG_KIND_AUTHENTICATION, message);
                        }
                        // SMS受信registReceiver
                        registReceiver();
                    }

                    @Override
                    public void onNext(IdentificationTokenResponseModel response) {
                        // Saves access key, master serial, license string, number and the
                        // tel_setting flag before starting the completion activity. The activity
                        // receives identifiedNumber, not the number field that was saved. NEW_TASK
                        // with CLEAR_TASK starts it as the root of a fresh task, so back does not
                        // return here.
                        Log.d(TAG, "Start onNext");
                        // プログレスを非表示
                        viewSwitcher.showPrevious();
                        // API結果処理
                        IdentificationTokenResponseModel responseModel = response;

                        // 取得したアクセスキーをアプリケーション固有情報に保存
                        preferences.accesskey().put(responseModel.accessKey);
                        // 取得した製品コードをアプリケーション固有情報に保存
                        preferences.master_serial().put(responseModel.masterSerial);
                        // 取得したライセンスキーをアプリケーション固有情報に保存
                        preferences.license_str().put(responseModel.licenseStr);
                        // 取得した電話番号をアプリケーション固有情報に保存
                        preferences.tel_number().put(responseModel.number);
                        // 本アプリのTelNumber設定
                        preferences.tel_setting().put(true);

                        // 完了画面呼び出し
                        ConfirmationCompletionFromIdentificationActivity_.intent(getContext())
                                .telNumber(responseModel.identifiedNumber)
                                // 既存のタスクをクリアして完了画面を起動する
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .start();
                        // SMS受信registReceiver
                        registReceiver();
                    }
                })
        );

    }

    /**
     * identificationtoken API呼び出し(Retrofit)
     * @param confirmationNumber 確認番号
     * @return identificationtoken Observable
     */
    private Observable<IdentificationTokenResponseModel> doIdentificationTokenProc(final String confirmationNumber) {
        // Builds a lazy request chain; nothing is sent until identificationTokenApiByApi
        // subscribes. The order of the two operators matters: onErrorResumeNext comes first, so it
        // only sees transport and parse failures. The ApiErrorException raised later in flatMap
        // passes through it unchanged instead of being rewrapped as a ConnectException.
        Log.d(TAG, "Start doIdentificationTokenProc");
        // パラメータ設定
        String androidId = AndroidIdUtil.getAndroidId(getContext());
        String secretKey = secretKeyUtil.getSecretKey();
        // The request always reports the OS type as the fixed string "android", together with this
        // device's Android ID and the secret key.
        String osType = "android";

        // アダプタの作成
        RestAdapter apiAdapter = adapterUtil.createApiAdapter(true, "===API identificationtoken===");

        // インターフェースのProxyオブジェクトからidentificationtoken APIを呼び出す
        return apiAdapter.create(IdentificationTokenApi.class).identificationToken(confirmationNumber, androidId, secretKey, osType)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends IdentificationTokenResponseModel>>() {
                    @Override
                    public Observable<? extends IdentificationTokenResponseModel> call(Throwable throwable) {
                        Log.e(TAG, "onErrorResumeNext: identificationtoken API");
                        // API呼び出し時(ネットワーク接続またはレスポンス解析)のエラーを通信エラーとしてまとめる。
                        String message = ApiObservableErrorUtil.getRetrofitErrorMessage(getContext(),
                                throwable, R.string.text_confirmation_number_unknown_error);
                        // Every transport or parse failure is rethrown as a ConnectException
                        // carrying a display message. This lets the subscriber's instanceof
                        // ConnectException branch handle all of them, telling them apart only by
                        // message text.
                        return Observable.error(OnErrorThrowable.addValueAsLastCause(new ConnectException(message), null));
                    }
                })
                .flatMap(new Func1<IdentificationTokenResponseModel, Observable<IdentificationTokenResponseModel>>() {
                    @Override
                    public Observable<IdentificationTokenResponseModel> call(IdentificationTokenResponseModel responseModel) {
                        Log.d(TAG, "Start call: identificationtoken API result");
                        Observable<IdentificationTokenResponseModel> observable;
                        final String message;
                        final String resultCode = responseModel.resultCode;
                        // A null resultCode would throw here; RxJava passes that exception to
                        // onError, where it falls into the unknown-error branch.
                        if (resultCode.equals("OK")) {
                            // 成功
                            observable = Observable.just(responseModel);
                        } else {
                            // These five codes are passed on raw so that
                            // showIdentificationTokenApiError can switch on them. For example,
                            // "INFO_LOCKED_OUT" becomes ApiErrorException("INFO_LOCKED_OUT") and
                            // then the locked-out dialog.
                            switch (resultCode) {
                                case "WARN_INPUT_PARAM":
                                case "WARN_NOT_IN_IDENTIFICATION":
                                case "INFO_ALREADY_EXPIRED":
                                case "INFO_INVALID_TOKEN":
                                case "INFO_LOCKED_OUT":
                                    message = resultCode;
                                    break;
                                default:
                                    // Any other code is turned into display text here.
                                    // showIdentificationTokenApiError then reaches its default
                                    // case and shows that text in a dialog.
                                    message = ApiObservableErrorUtil.getApiErrorMessage(getContext(), resultCode, R.string.text_confirmation_number_unknown_error);
                                    break;
                            }
                            observable = Observable.error(OnErrorThrowable.addValueAsLastCause(new ApiErrorException(message), null));
                        }
                        return observable;
                    }
                });
    }

    /**
     * identificationAPI接続
     * @param telNumber 電話番号
     * @param notificationKind 通知区分(SMS:0、着信:1)
     */
    private void identificationByApi(String telNumber, int notificationKind) {
        // Unlike the token request, this does not touch the receiver registration, and success
        // only hides the progress view. Every error ends in a snackbar except the exact
        // network-error text, which opens the no-network dialog. This path never shows the
        // authentication dialog, so it never finishes the activity.
        Log.d(TAG, "Start identificationByApi");
        // プログレス表示
        viewSwitcher.showNext();

        /* ＜identification API接続時パラメータ＞  */
        String apiParamTelNumber = PhoneNumberUtil.convertPhoneNumberToApiParamFormat(telNumber, "+1");
        // アンドロイドID
        String androidId = AndroidIdUtil.getAndroidId(getContext());

        // identification API呼び出し用Observableの生成
        Observable<IdentificationResponseModel> observable =
                useStartForUsUtil.doIdentificationProc(apiParamTelNumber, notificationKind, androidId);
        // Observableへ購読の呼び出し
        subscriptions.add(observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<IdentificationResponseModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: identification API", e);
                        // プログレスを非表示
                        viewSwitcher.showPrevious();
                        // エラーの振り分け
                        String errMsg = e.getMessage();
                        // Non-network connection failures show their own message in a snackbar,
                        // rather than the wrapped dialog text used by the token path.
                        if (e instanceof ConnectException) {
                            if (errMsg.equals(getString(R.string.text_network_error))) {
                                // 通信エラーの場合Dialog表示
                                showErrDialog(DIALOG_KIND_NONETWORKSET_MANUAL, "");
                            } else {
                                showSnackbar(errMsg);
                            }
                        } else if (e instanceof ApiErrorException) {
                            // API実行の結果がＮＧ（resultCode=NGの場合）
                            showIdentificationApiError(errMsg);
                        } else {
                            // その他のエラーの場合SnackBar表示
                            showSnackbar(getString(R.string.text_identification_unknown_error));
                        }
                    }

                    @Override
                    public void onNext(IdentificationResponseModel response) {
                        Log.d(TAG, "Start onNext");
                        // プログレスを非表示
                        viewSwitcher.showPrevious();
                        // API結果処理
                        // 本アプリの処理なし
                    }
                })
        );
    }

    // ＜ダイアログ＞
    private static final String DIALOG_KIND_AUTHENTICATION = "authentication";
    /**
     * Both kinds are passed to showErrDialog as fragment tags. onOkClicked compares its tag
     * argument against these constants.
     */
    private static final String DIALOG_KIND_NONETWORKSET_MANUAL = "nonetworkset";

    /**
     * ダイアログ[OK]押下時処理
     *
     * @param kind ダイアログ種類
     * @param tag タグ
     */
    @Override
    public void onOkClicked(String kind, String tag) {
        Log.d(TAG, "Start onOkClicked");
        // Only the authentication dialog closes the activity; OK on the no-network dialog returns
        // to this screen.
        if (tag.equals(DIALOG_KIND_AUTHENTICATION)) {
            // Activityの終了
            getActivity().finish();
        }
    }

    /**
     * ダイアログ[キャンセル]押下時処理
     *
     * @param kind ダイアログ種類
     * @param tag タグ
     */
    @Override
    public void onCancelClicked(String kind, String tag) {
        Log.d(TAG, "Start onCancelClicked");
    }

    /**
     * identificationToken API エラー表示
     *
     * @param errCode エラーコード
     */
    private void showIdentificationTokenApiError(String errCode) {
        // errDisplay chooses the channel. WARN_INPUT_PARAM and INFO_INVALID_TOKEN show the token
        // error in a snackbar and leave the user on the screen to retry. Every other code is
        // wrapped in the from-id error text and shown in an authentication dialog, which finishes
        // the activity on OK.
        boolean errDisplay = false;
        String message = null;
        switch (errCode) {
            case "WARN_INPUT_PARAM":
                // SnackBar表示
                message = getString(R.string.text_confirmation_number_token_error);
                break;
            case "WARN_NOT_IN_IDENTIFICATION":
                message = getString(R.string.text_confirmation_number_not_identical_id_error);
                errDisplay = true;
                break;
            case "INFO_ALREADY_EXPIRED":
                message = getString(R.string.text_confirmation_number_expired_error);
                errDisplay = true;
                break;
            case "INFO_INVALID_TOKEN":
                // SnackBar表示
                message = getString(R.string.text_confirmation_number_token_error);
                break;
            case "INFO_LOCKED_OUT":
                message = getString(R.string.text_confirmation_number_locked_out_error);
                errDisplay = true;
                break;
            default:
                // Any unknown value here is already display text from doIdentificationTokenProc's
                // default branch, so it is shown as it is.
                message = errCode;
                errDisplay = true;
                break;
        }

        if (errDisplay) {
            // Dialog表示
            message = getString(R.string.text_confirmation_number_from_id_error,
                    message);
            showErrDialog(DIALOG_KIND_AUTHENTICATION, message);

        } else {
            // SnackBar表示
            showSnackbar(message);
        }
    }

    /**
     * identification API エラー表示
     *
     * @param errCode エラーコード
     */
    private void showIdentificationApiError(String errCode) {
        // Every outcome here, known or unknown, is shown as a snackbar. A code outside the four
        // listed cases is displayed as the string received.
        String message = null;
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

        // SnackBar表示
        showSnackbar(message);
    }

    /**
     * メッセージ表示のSnackBar
     *
     * @param message メッセージ
     */
    private void showSnackbar(String message) {
        // エラーメッセージ表示
        SnackbarUtil.showSnackbar(getView(), message);
    }

    /**
     * エラーメッセージ表示ダイアログ表示
     *
     * @param errMessage エラーメッセージ
     */
    private void showErrDialog(String dialogKind, String errMessage) {
        // ダイアログ処理
        ErrorDialogFragment dialogFragment = ErrorDialogFragment_.builder()
                .errMessage(errMessage)
                .build();
        // Sets this fragment as the dialog's target with request code 0. dialogKind is used as the
        // fragment tag, and that tag is what onOkClicked later checks.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), dialogKind);
    }

    /**
     * リスナーインタフェース
     */
    public interface ExtraListener {
        /**
         * Returns the unformatted number. It is used both for the description text and as the
         * input to the "+1" API parameter conversion for resend and call.
         */
        String getTelNumber();
    }
}
