package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.util.Log;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.model.LanguageDataModel;
import com.aldatix.smartvm.license.rest.AsrLanguagesGetApi;
import com.aldatix.smartvm.license.rest.adapter.AdapterUtil;
import com.aldatix.smartvm.license.rest.response.AsrLanguagesGetResponseModel;

import java.net.ConnectException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit.RestAdapter;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * 多言語（音声認識言語）ユーティリティ.
 */
@EBean
public class MultiLanguageUtil {

    /** ログ出力用タグ */
    private static final String TAG = MultiLanguageUtil.class.getName();

    /** コンテキスト */
    @RootContext
    Context context;

    /** REST汎用処理 */
    @Bean
    AdapterUtil adapterUtil;

    /** 仕向け地判定 */
    @Bean
    DestinationCountryUtil destinationCountryUtil;

    /**
     * 音声認識対応言語を取得するObservableを作成する.
     * 通信エラー・結果コードがOK以外の場合は、画面に表示するメッセージを持つ例外を通知する。
     *
     * @param logTag APIログのタグ
     * @return Observableオブジェクト
     */
    public Observable<AsrLanguagesGetResponseModel> getAsrLanguagesObservable(final String logTag) {
        Log.d(TAG, "Start getAsrLanguagesObservable");
        return Observable.defer(new Func0<Observable<AsrLanguagesGetResponseModel>>() {
            @Override
            public Observable<AsrLanguagesGetResponseModel> call() {
                RestAdapter adapter = adapterUtil.createApiAdapter(true, logTag);
                return adapter.create(AsrLanguagesGetApi.class).getAsrLanguages()
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends AsrLanguagesGetResponseModel>>() {
                            @Override
                            public Observable<? extends AsrLanguagesGetResponseModel> call(Throwable throwable) {
                                Log.e(TAG, "onErrorResumeNext: asrlanguages API", throwable);
                                String message = ApiObservableErrorUtil.getRetrofitErrorMessage(context,
                                        throwable, R.string.text_multi_language_get_error);
                                return Observable.error(OnErrorThrowable.addValueAsLastCause(
                                        new ConnectException(message), null));
                            }
                        })
                        .flatMap(new Func1<AsrLanguagesGetResponseModel, Observable<AsrLanguagesGetResponseModel>>() {
                            @Override
                            public Observable<AsrLanguagesGetResponseModel> call(AsrLanguagesGetResponseModel responseModel) {
                                Observable<AsrLanguagesGetResponseModel> observable;
                                if (!AsrLanguagesGetResponseModel.RESULT_CODE_OK.equals(responseModel.resultCode)) {
                                    Log.d(TAG, String.format("asrlanguages result code: %s", responseModel.resultCode));
                                    String message = ApiObservableErrorUtil.getApiErrorMessage(context,
                                            responseModel.resultCode, R.string.text_multi_language_get_error);
                                    observable = Observable.error(OnErrorThrowable.addValueAsLastCause(
                                            new ConnectException(message), responseModel));
                                } else {
                                    observable = Observable.just(responseModel);
                                }
                                return observable;
                            }
                        });
            }
        });
    }

    /**
     * 仕向け地に合った言語名を取得する（日本版は日本語表記、米国版は英語表記）.
     *
     * @param ja 日本語表記
     * @param en 英語表記
     * @return 言語名（無い場合は空文字）
     */
    public String getDestinationCountryName(String ja, String en) {
        String name = destinationCountryUtil.isCountryUS() ? en : ja;
        return (name == null) ? "" : name;
    }

    /**
     * 仕向け地に合った言語名を取得する.
     *
     * @param data 言語データ
     * @return 言語名（無い場合は空文字）
     */
    public String getDestinationCountryName(LanguageDataModel data) {
        if (data == null || data.name == null) {
            return "";
        }
        return getDestinationCountryName(data.name.ja, data.name.en);
    }
}
