/*
 * Registration screen that collects a phone number and device name, prefilled from the device's
 * line number and Build.MODEL. Next checks that both fields are filled, then goes through the SMS
 * permission check. Whether the permission is granted or denied, the number is registered. The API
 * call runs on a new thread with the "+1" code, and its results are observed on the main thread.
 * Success opens the confirmation-number screen, and errors become a snackbar or a dialog. Dialog
 * OK clicks come back through ErrorDialogFragment.OnClickListener, keyed by the dialog tag.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.ConfirmationNumberFromTelNumberActivity_;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment;
import com.aldatix.smartvm.license.dialog.ErrorDialogFragment_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.response.NumberRegistrationResponseModel;
import com.aldatix.smartvm.license.util.ApiErrorException;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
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
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EFragment(R.layout.fragment_tel_number_regist)
public class TelNumberRegistFragment extends SmsPermissionBaseFragment implements ErrorDialogFragment.OnClickListener {

    private static final String TAG = TelNumberRegistFragment.class.getName();

    /**
     * 電話番号の国際コード.
     */
    private final static String COUNTRY_CODE = "+1";

    @ViewById(R.id.editText_telNumberRegist_name)
    EditText nameEditText;

    @ViewById(R.id.editText_telNumberRegist_number)
    EditText numberEditText;

    /**
     * Switched by showNext when the API call starts and by showPrevious in both onNext and
     * onError, so each call returns the screen to its first child.
     */
    @ViewById(R.id.viewSwitcher_telNumberRegist)
    ViewSwitcher viewSwitcher;

    @Bean
    GoogleAnalyticsUtil gaUtil;

    @Pref
    AppPrefs_ preferences;

    @Bean
    UseStartForUsUtil useStartForUsUtil;

    /**
     * Holds the registration call's subscription; it is unsubscribed in onDestroyView so that
     * callbacks stop touching views after they are destroyed.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set in onAttach only when the host context implements ExtraListener; it stays null
     * otherwise, and success then defaults to launching by timeline.
     */
    private ExtraListener extraListener = null;

    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");

        subscriptions.unsubscribe();

        super.onDestroyView();
    }

    /**
     * 画面を構築する.
     */
    @AfterViews
    public void initView() {
        Log.d(TAG, "Start initView");

        // 端末の電話番号を取得し、取得できれば入力欄に値を設定
        String deviceTelNumber = TelephonyInfoUtil.getLine1Number(getContext());
        // TextUtils.isEmpty covers both null and "", so the field keeps its layout value when no
        // line number is available.
        if (!TextUtils.isEmpty(deviceTelNumber)) {
            numberEditText.setText(deviceTelNumber);
        }

        // ユーザが名前を入力しやすいようにデバイスの名称をEditTextに入れておく
        String deviceModel = Build.MODEL;
        // Uses the default name string when the model is empty, so the name field never starts
        // blank.
        if (TextUtils.isEmpty(deviceModel)) {
            nameEditText.setText(R.string.text_tel_number_regist_default_name);
        }
        else {
            nameEditText.setText(deviceModel);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is optional: a context that does not implement the interface is ignored, not
        // treated as an error.
        if (context instanceof ExtraListener) {
            this.extraListener = (ExtraListener) context;
        }
    }

    /**
     * 次へボタン押下時処理.
     * 電話番号と名称のチェックを行う
     */
    @Click(R.id.button_telNumberRegist_next)
    public void onClickedNext() {
        Log.d(TAG, "Start onClickedNext");

        // 画面からの入力値を取得
        String telNumber = numberEditText.getText().toString();
        String deviceName = nameEditText.getText().toString();

        // The number is checked first, so when both fields are empty only the number error is
        // shown and no permission request is made.
        if (TextUtils.isEmpty(telNumber)) {
            showSnackbar(getString(R.string.text_tel_number_regist_number_empty_error));
            return;
        }

        if (TextUtils.isEmpty(deviceName)) {
            showSnackbar(getString(R.string.text_tel_number_regist_name_empty_error));
            return;
        }

        // SMS関連のpermission指定をSMSを必要とする処理の前に追加
        SmsPermissionBaseFragmentPermissionsDispatcher.checkSmsPermissionWithCheck(this);
    }

    /**
     * @see SmsPermissionBaseFragment#smsPermissionDenied()
     */
    @Override
    protected void smsPermissionDenied() {
        Log.d(TAG, "Start smsPermissionDenied");

        // Denial does not block registration; it takes the same path as a grant, so SMS access is
        // only needed for the receiving side.
        numberRegistration();
    }

    /**
     * @see SmsPermissionBaseFragment#smsPermissionGranted()
     */
    @Override
    protected void smsPermissionGranted() {
        Log.d(TAG, "Start smsPermissionGranted");

        numberRegistration();
    }

    /**
     * 電話番号登録処理.
     */
    private void numberRegistration() {
        Log.d(TAG, "Start numberRegistration");

        // 画面からの入力値を取得
        String telNumber = numberEditText.getText().toString();
        String deviceName = nameEditText.getText().toString();

        // API呼び出し
        numberRegistrationByApi(telNumber, deviceName);
    }

    /**
     * 電話番号登録API呼び出し.
     * 自動/手動選択画面へ遷移する.
     *
     * @param telNumber 電話番号
     * @param deviceName デバイス名称
     */
    private void numberRegistrationByApi(final String telNumber, final String deviceName) {
        Log.d(TAG, "Start numberRegistrationByApi");

        // ProgressBar表示
        viewSwitcher.showNext();

        // The converted number, not the raw input, is sent to the API and also passed on to the
        // confirmation screen.
        final String apiTelNumber = PhoneNumberUtil.convertPhoneNumberToApiParamFormat(telNumber, COUNTRY_CODE);
        // The zero argument is passed through unchanged to doNumberRegistrationProc.
        subscriptions.add(
                useStartForUsUtil.doNumberRegistrationProc(apiTelNumber, 0, deviceName)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<NumberRegistrationResponseModel>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "Start onCompleted");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG , "onError: numberregistration API", e);
                                // ProgressBar非表示
                                viewSwitcher.showPrevious();

                                String errorMsg = e.getMessage();
                                // For a ConnectException, a message equal to the network error
                                // string opens a dialog tagged "nonetworkset"; onOkClicked takes
                                // no action for that tag. Any other connection message is shown as
                                // a snackbar.
                                if (e instanceof ConnectException) {
                                    // 回線非接続例外発生時
                                    if (errorMsg.equals(getString(R.string.text_network_error))) {
                                        // ネットワークエラーの場合はダイアログ表示
                                        showErrDialog("nonetworkset", "");
                                    } else {
                                        // それ以外のエラーの場合はSnackbar表示
                                        showSnackbar(errorMsg);
                                    }
                                } else if (e instanceof ApiErrorException) {
                                    // APIエラー発生時
                                    showNumberRegistrationApiError(errorMsg);
                                } else {
                                    // 予期しない例外発生時
                                    showSnackbar(getString(R.string.text_tel_number_regist_unknown_error));
                                }
                            }

                            @Override
                            public void onNext(NumberRegistrationResponseModel numberRegistrationResponseModel) {
                                Log.d(TAG, "Start onNext");
                                // ProgressBar非表示
                                viewSwitcher.showPrevious();

                                // 自動/手動に遷移
                                boolean isLaunchTimeLine = true;
                                if (null != extraListener) {
                                    // The flag is the inverse of showSkip: a host that returns
                                    // true gets launchByTimeLine false, and with no listener it
                                    // stays true.
                                    isLaunchTimeLine = !extraListener.showSkip();
                                }
                                ConfirmationNumberFromTelNumberActivity_.intent(getContext())
                                        .telNumber(apiTelNumber)
                                        .deviceName(deviceName)
                                        .launchByTimeLine(isLaunchTimeLine)
                                        .start();
                            }
                        }));
    }

    /**
     * AlertDialogのOKボタン(もしくは、はいボタン)押下後の処理.
     * @param kind エラー種別
     * @param tag FragmentのID
     */
    @Override
    public void onOkClicked(String kind, String tag) {
        Log.d(TAG, "Start onOkClicked");

        // tag is the fragment tag given in showErrDialog; only "skip" and "authentication" trigger
        // navigation, and any other tag falls through.
        if (tag.equals("skip")) {
            // スキップ処理
            gaUtil.sendButtonEvent(getString(R.string.text_ga_screen_tel_number_regist), getString(R.string.text_ga_button_skip));
            // スキップ選択の場合、tel_settingをfalseにする
            preferences.tel_setting().put(false);
            startTimeLineActivity();
        } else if (tag.equals("authentication")) {
            // 登録済みの場合もtel_settingをfalseにし、
            // TimeLineActivityへ遷移する。
            preferences.tel_setting().put(false);
            startTimeLineActivity();
        }
    }

    /**
     * AlertDialogのキャンセルボタン(もしくは、いいえボタン)押下後の処理.
     * @param kind エラー種別
     * @param tag FragmentのID
     */
    @Override
    public void onCancelClicked(String kind, String tag) {
        Log.d(TAG, "Start onCancelClicked");
    }

    /**
     * TimeLineActivity起動処理.
     */
    private void startTimeLineActivity() {
        // The three flags are separate bits, so their sum equals their bitwise OR; together they
        // clear the task, leaving the timeline as the only activity.
        TimeLineActivity_.intent(this)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .start();
        // The hosting activity is finished as well, so going back does not return to registration.
        getActivity().finish();
    }

    /**
     * スキップ時の処理.
     *
     */
    public void skipProc() {
        Log.d(TAG, "Start skipProc");

        // ダイアログ表示
        showErrDialog("skip", getString(R.string.text_tel_number_regist_skip));
    }

    /**
     * 電話番号登録時のAPIエラー.
     *
     * @param errCode APIから通知されるエラーコード
     */
    private void showNumberRegistrationApiError(String errCode) {

        String errMsg;
        // Only INFO_ALREADY_REGISTERED sets this flag; every other code is shown as a snackbar.
        boolean showDialog = false;

        // 起動を促す情報ダイアログの場合はdialog flagをtrueにしておく
        switch (errCode) {
            case "INFO_LOCKED_OUT":
                // 電話番号登録時のロックアウトエラー
                errMsg = getString(R.string.text_tel_number_regist_locked_out_error);
                break;
            case "INFO_ALREADY_REGISTERED":
                // 既に登録済みの場合
                errMsg = getString(R.string.text_tel_number_regist_registered_error);
                showDialog = true;
                break;
            case "WARN_INPUT_PARAM":
                // 入力値（電話番号）不正エラー
                errMsg = getString(R.string.text_tel_number_regist_input_param_error);
                break;
            case "INFO_NOT_US_TELNUMBER":
                // 米国の電話番号以外の場合
                errMsg = getString(R.string.text_tel_number_regist_us_number_error);
                break;
            default:
                // その他のエラーは通知された内容をそのまま利用する
                errMsg = errCode;
        }

        // 情報ダイアログもしくはSnackbarにてエラーメッセージ表示
        if (showDialog) {
            // The "authentication" tag makes the OK button store tel_setting false and open the
            // timeline.
            showErrDialog("authentication", errMsg);
        } else {
            showSnackbar(errMsg);
        }
    }

    /**
     * Snackbarにエラーメッセージを表示する.
     *
     * @param msg 表示するエラーメッセージ
     */
    private void showSnackbar(String msg) {
        SnackbarUtil.showSnackbar(getView(), msg);
    }

    /**
     * エラーダイアログ表示.
     * @param tag FragmentのID
     * @param errMessage エラーメッセージ
     */
    private void showErrDialog(String tag, String errMessage) {
        ErrorDialogFragment dialog = ErrorDialogFragment_.builder().errMessage(errMessage).build();
        // Setting the target fragment lets the dialog report its button clicks to this fragment's
        // onOkClicked and onCancelClicked, with the show tag identifying which dialog it was.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), tag);
    }

    /**
     * Activityに追加拡張するインタフェース.
     */
    public interface ExtraListener {
        /**
         * スキップボタンを表示する.
         * @return Skipボタン表示フラグ (true:表示, false:表示しない)
         */
        boolean showSkip();
    }
}
