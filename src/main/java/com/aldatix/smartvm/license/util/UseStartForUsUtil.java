/*
 * Calls the number-registration and identification REST APIs through Retrofit and turns each reply
 * into an RxJava stream that either carries the response or fails with a message. Both methods
 * follow the same path: AdapterUtil builds a RestAdapter, and Retrofit produces the API proxy.
 * Transport errors become a ConnectException with a localized message, and a reply whose
 * resultCode is not OK becomes an ApiErrorException. Fields are filled by the generated subclass,
 * which sets context and adapterUtil and then runs the RoboGuice injection.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.util.Log;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.rest.IdentificationApi;
import com.aldatix.smartvm.license.rest.NumberRegistrationApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.IdentificationResponseModel;
import com.aldatix.smartvm.license.rest.response.NumberRegistrationResponseModel;

import java.net.ConnectException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit.RestAdapter;

import roboguice.RoboGuice;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func1;

/**
 * ユーザ利用開始(US方式)の各種処理
 */
@EBean
public class UseStartForUsUtil {

    private static final String TAG = UseStartForUsUtil.class.getName();

    @RootContext
    Context context;

    @Bean
    AdapterUtil adapterUtil;

    /**
     * RoboGuice injection reads context, so it must run after the AndroidAnnotations fields are
     * set; UseStartForUsUtil_ calls it last in init_.
     */
    @AfterInject
    public void injectRoboGuiceDependencies() {
        RoboGuice.getInjector(context).injectMembers(this);
    }

    /**
     * 端末登録・キャリア登録API(US)呼び出し処理
     *
     * @param telNumber 電話番号
     * @param parallelNotificationGuide 認証時の通知方法
     * @param deviceName ユーザ端末識別文字列
     * @return 端末登録端末キャリアAPI呼び出し結果オブジェクト
     */
    public Observable<NumberRegistrationResponseModel> doNumberRegistrationProc(
            final String telNumber, final int parallelNotificationGuide,
            final String deviceName) {
        Log.d(TAG, "Start doNumberRegistrationProc");

        // The adapter and API proxy are created on every call of this method, before any
        // subscription; the flag is true here and false for identification.
        RestAdapter adapter = adapterUtil.createApiAdapter(true, "===API numberregistration===");

        NumberRegistrationApi api = adapter.create(NumberRegistrationApi.class);

        // onErrorResumeNext sits before flatMap, so it only converts failures of the HTTP call
        // itself; an ApiErrorException raised in flatMap reaches the subscriber unchanged.
        return api.numberRegistration(telNumber, parallelNotificationGuide, deviceName)
                // API呼び出しエラー時の処理
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends
                        NumberRegistrationResponseModel>>() {
                    @Override
                    public Observable<? extends NumberRegistrationResponseModel>
                    call(Throwable throwable) {
                        Log.e(TAG, "onErrorResumeNext: numberregistration API");
                        // The Retrofit failure is turned into a message, with
                        // text_tel_number_regist_unknown_error as the fallback resource, and
                        // wrapped in a ConnectException, which subscribers can tell apart from
                        // API-level failures.
                        String errorMessage = ApiObservableErrorUtil.getRetrofitErrorMessage(
                                context, throwable, R.string.text_tel_number_regist_unknown_error);
                        return Observable.error(OnErrorThrowable.addValueAsLastCause
                                (new ConnectException(errorMessage), null));
                    }
                })
                        // API呼び出し後の処理
                .flatMap(new Func1<NumberRegistrationResponseModel, Observable<
                        NumberRegistrationResponseModel>>() {
                    @Override
                    public Observable<NumberRegistrationResponseModel>
                    call(NumberRegistrationResponseModel response) {
                        Observable<NumberRegistrationResponseModel> observable;
                        Log.d(TAG, "Start call: numberregistration API result");

                        // numberregistration実行成功の場合
                        if (response.resultCode.equals("OK")) {
                            observable = Observable.just(response);
                        }
                        // 処理ステータス異常の場合
                        else {
                            int resId;
                            switch (response.resultCode) {
                                // For these four codes the error message is the code itself, for
                                // example ApiErrorException("INFO_LOCKED_OUT"), so callers can
                                // match on it; any other code is mapped through getApiErrorMessage
                                // with the registration unknown-error text as fallback.
                                case "WARN_INPUT_PARAM":
                                case "INFO_LOCKED_OUT":
                                case "INFO_ALREADY_REGISTERED":
                                case "INFO_NOT_US_TELNUMBER":
                                    resId = 0;
                                    break;
                                default:
                                    resId = R.string.text_tel_number_regist_unknown_error;
                                    break;
                            }
                            // resId 0 marks the raw-code case, since no real Android string
                            // resource has id 0.
                            String errorMessage = resId == 0 ? response.resultCode :
                                    ApiObservableErrorUtil.getApiErrorMessage(context,
                                            response.resultCode, resId);
                            // ApiErrorException, unlike the ConnectException above, marks a reply
                            // that arrived but was not OK.
                            observable = Observable.error(OnErrorThrowable.addValueAsLastCause(
                                    new ApiErrorException(errorMessage), null));
                        }
                        return observable;
                    }
                });
    }

    /**
     * 端末識別API(US)呼び出し処理
     *
     * @param telNumber 電話番号
     * @param parallelNotificationGuide 認証時の通知方法
     * @param machineToken クライアント識別文字列
     * @return 端末識別モバ対スAPI呼び出し結果オブジェクト
     */
    public Observable<IdentificationResponseModel> doIdentificationProc(
            final String telNumber, final int parallelNotificationGuide,
            final String machineToken) {
        // Same pipeline as doNumberRegistrationProc, with its own fallback text and the adapter
        // flag false.
        Log.d(TAG, "Start doIdentificationProc");

        RestAdapter adapter = adapterUtil.createApiAdapter(
                false, "===API identification===");

        IdentificationApi api = adapter.create(IdentificationApi.class);
        return api.identification(telNumber, parallelNotificationGuide,
                machineToken)
                // API呼び出しエラー時の処理
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends
                        IdentificationResponseModel>>() {
                    @Override
                    public Observable<? extends IdentificationResponseModel>
                    call(Throwable throwable) {
                        Log.e(TAG, "onErrorResumeNext: identification API");
                        String errorMessage = ApiObservableErrorUtil.getRetrofitErrorMessage(
                                context, throwable, R.string.text_identification_unknown_error);
                        return Observable.error(OnErrorThrowable.addValueAsLastCause
                                (new ConnectException(errorMessage), null));
                    }
                })
                        // API呼び出し後の処理
                .flatMap(new Func1<IdentificationResponseModel, Observable<
                        IdentificationResponseModel>>() {
                    @Override
                    public Observable<IdentificationResponseModel>
                    call(IdentificationResponseModel response) {
                        Observable<IdentificationResponseModel> observable;
                        Log.d(TAG, "Start call: identification API result");

                        // identification実行成功の場合
                        if (response.resultCode.equals("OK")) {
                            observable = Observable.just(response);
                        }
                        // 処理ステータス異常の場合
                        else {
                            int resId;
                            // The codes passed through raw differ from registration:
                            // INFO_NOT_REGISTERED takes the place of INFO_ALREADY_REGISTERED, and
                            // text_identification_unknown_error is the fallback for the rest.
                            switch (response.resultCode) {
                                case "WARN_INPUT_PARAM":
                                case "INFO_NOT_REGISTERED":
                                case "INFO_LOCKED_OUT":
                                case "INFO_NOT_US_TELNUMBER":
                                    resId = 0;
                                    break;
                                default:
                                    resId = R.string.text_identification_unknown_error;
                                    break;
                            }
                            String errorMessage = resId == 0 ? response.resultCode :
                                    ApiObservableErrorUtil.getApiErrorMessage(context,
                                            response.resultCode, resId);
                            observable = Observable.error(OnErrorThrowable.addValueAsLastCause(
                                    new ApiErrorException(errorMessage), null));
                        }
                        return observable;
                    }
                });
    }
}
