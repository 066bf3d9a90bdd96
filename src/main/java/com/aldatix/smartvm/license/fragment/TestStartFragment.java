/*
 * Starts a trial from a phone number typed on this screen. A tap on the next button checks that
 * the field is not empty, converts the number to the API format with the "+81" prefix argument,
 * and calls the trial activation API on a new thread with the Android ID and secret key. Results
 * come back on the main thread. An "OK" result code saves the access key and returned number to
 * preferences and opens the timeline as a fresh task, while any other code or failure shows a
 * snackbar. Each request's subscription is kept in one CompositeSubscription, which is released
 * when the view is destroyed.
 */
package com.aldatix.smartvm.license.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.rest.TrialActivationApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.TrialActivationResponseModel;
import com.aldatix.smartvm.license.util.AndroidIdUtil;
import com.aldatix.smartvm.license.util.ApiObservableErrorUtil;
import com.aldatix.smartvm.license.util.PhoneNumberUtil;
import com.aldatix.smartvm.license.util.SecretKeyUtil;
import com.aldatix.smartvm.license.util.SnackbarUtil;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.RestAdapter;

import roboguice.fragment.RoboFragment;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EFragment(R.layout.fragment_test_start)
public class TestStartFragment extends RoboFragment {
    /**
     * Log tag, set to the fully qualified class name.
     */
    private static final String TAG = TestStartFragment.class.getName();

    @Bean
    AdapterUtil adapterUtil;

    @Bean
    SecretKeyUtil secretKeyUtil;

    @ViewById(R.id.editText_test_tel_number)
    EditText editTextTelNumber;

    @ViewById(R.id.viewSwitcher_test_start)
    ViewSwitcher viewSwitcher;

    @Pref
    AppPrefs_ preferences;

    /**
     * Holds every API subscription started here so onDestroyView can cancel them all in one call;
     * it is created with the fragment, not with each view.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * 「次へ」ボタン押下
     */
    @Click(R.id.button_test_start_next)
    public void onClickedNext() {
        Log.d(TAG, "Start onClickedNext");

        // 電話番号の入力チェック
        String telNumber = editTextTelNumber.getText().toString();

        // TextUtils.isEmpty is true for both null and "", so an untouched field stops here with a
        // snackbar and no API call. Whitespace-only input is not empty and passes on to
        // conversion.
        if (TextUtils.isEmpty(telNumber)) {
            Log.d(TAG, "onClickedNext: empty tel number");
            SnackbarUtil.showSnackbar(getView(), R.string.text_test_start_empty_error);
            return;
        }

        // 入力した電話番号を送信フォーマットに変換する
        telNumber = PhoneNumberUtil.convertPhoneNumberToApiParamFormat(
                telNumber, "+81");

        // 電話番号を使ってAPIコールする
        doTrialActivatioin(telNumber);
    }

    /**
     * APIによるトライアル開始
     * @param telNumber 電話番号（+81～）
     */
    private void doTrialActivatioin(String telNumber) {
        Log.d(TAG, "Start doTrialActivatioin");

        // APIコールを行う
        RestAdapter adapter = adapterUtil.createApiAdapter(false, "===API trialactivation ===");

        // APIパラメータ準備
        String androidId = AndroidIdUtil.getAndroidId(getContext());
        String secretKey = secretKeyUtil.getSecretKey();

        // Moves the switcher to its next child for the length of the request. onCompleted and
        // onError each step back with showPrevious, and Rx delivers only one of those two per
        // request.
        viewSwitcher.showNext();

        // subscribeOn runs the HTTP call on a new thread, and observeOn brings every callback back
        // to the main thread, which the view and snackbar calls inside need.
        subscriptions.add(adapter.create(TrialActivationApi.class)
                .activation(telNumber, androidId, secretKey, "android")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TrialActivationResponseModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Start onCompleted");
                        // On success Rx calls onNext first and then this, so the switcher is
                        // stepped back even after onNext has started the timeline and finished the
                        // activity.
                        viewSwitcher.showPrevious();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: doTrialActivatioin", e);
                        viewSwitcher.showPrevious();
                        // The error utility turns the throwable into message text, falling back to
                        // the unknown-error string resource when it has nothing specific.
                        String message = ApiObservableErrorUtil.getRetrofitErrorMessage(getContext(), e, R.string.text_test_start_unknown_error);
                        SnackbarUtil.showSnackbar(getView(), message);
                    }

                    @Override
                    public void onNext(TrialActivationResponseModel trialActivationResponseModel) {
                        // The result code is compared ignoring case, so "ok" also counts as
                        // success; any other code goes to showApiError.
                        Log.d(TAG, "Start onNext");
                        // レスポンス処理
                        if (trialActivationResponseModel.resultCode.equalsIgnoreCase("OK")) {
                            // レスポンスコードがOKの場合

                            // APIから取得したアクセスキーを保存
                            preferences.accesskey().put(trialActivationResponseModel.accessKey);

                            // APIから取得した電話番号をPreferenceに保存
                            preferences.test_tel_number().put(trialActivationResponseModel.number);

                            // タイムライン画面に遷移
                            TimeLineActivity_.intent(getContext())
                                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .start();

                            // NEW_TASK with CLEAR_TASK makes the timeline the only activity in a
                            // new task, and finishing the host activity here ends this screen as
                            // well.
                            getActivity().finish();

                        } else {
                            // レスポンスコードがOK以外の場合
                            showApiError(trialActivationResponseModel);
                        }
                    }
                }));
    }

    /**
     * APIエラーメッセージの表示処理
     * @param resultModel トライアル開始APIレスポンスモデル
     */
    private void showApiError(TrialActivationResponseModel resultModel) {
        Log.d(TAG, "Start showApiError");

        String message;
        // Only the two listed codes get messages specific to this screen, and this match is
        // case-sensitive, unlike the "OK" check. Any other code is looked up by
        // ApiObservableErrorUtil, with the unknown-error string as the fallback.
        switch (resultModel.resultCode) {
            case "INFO_INVALID_CALLER_NUMBER":
                message = getString(R.string.text_test_start_invalid_error);
                break;
            case "INFO_NUMBER_IN_USE":
                message = getString(R.string.text_test_start_in_use_error);
                break;
            default:
                message = ApiObservableErrorUtil.getApiErrorMessage(getContext(), resultModel.resultCode, R.string.text_test_start_unknown_error);
                break;
        }

        SnackbarUtil.showSnackbar(getView(), message);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");
        // Unsubscribing before super drops any pending callbacks, so they cannot reach the views
        // of this destroyed layout.
        subscriptions.unsubscribe();
        super.onDestroyView();
    }

}
