/*
 * Builds user-facing error text from string resources. One method picks a message from the kind of
 * RetrofitError thrown, and the other appends an error code from an API result in parentheses.
 * Both return an empty string when the context is null.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;

import com.aldatix.smartvm.license.R;

import retrofit.RetrofitError;

/**
 * <p>
 * API実行結果エラーの際に使用するユーティリティークラス
 * </p>
 */
public class ApiObservableErrorUtil {

    /**
     * <p>
     * Retrofitのエラー情報を文字列で返すメソッド
     * </p>
     *
     * @param context コンテキスト
     * @param t Throwableオブジェクト(RetrofitError含)
     * @param errorMessageId エラーメッセージのリソースID
     * @return messageStr エラー情報文字列
     */
    public static String getRetrofitErrorMessage(Context context, Throwable t, int errorMessageId) {
        String messageStr = "";
        if (context != null) {
            // Default message, kept for throwables that are not RetrofitError and for
            // RetrofitError kinds other than NETWORK and HTTP.
            messageStr = context.getString(errorMessageId);
            if (t instanceof RetrofitError) {
                RetrofitError error = (RetrofitError) t;
                RetrofitError.Kind kind = error.getKind();
                if (kind == RetrofitError.Kind.NETWORK) {
                    messageStr = context.getString(R.string.text_network_error);
                } else if (kind == RetrofitError.Kind.HTTP) {
                    // The response is read only for HTTP errors, where Retrofit supplies one; for
                    // example, status 503 gives "<message>(503)".
                    int status = error.getResponse().getStatus();
                    messageStr = String.format("%s(%s)",
                                               context.getString(errorMessageId),
                                               String.valueOf(status));
                }
            }
        }
        return messageStr;
    }

    /**
     * <p>
     * API実行結果で返却されたエラーコードを含むエラーメッセージ文字列を
     * 取得して返すメソッド
     * </p>
     *
     * @param context コンテキスト
     * @param errorCode エラーコード
     * @param errorMessageId エラーメッセージのリソースID
     * @return messageStr エラー情報文字列
     */
    public static String getApiErrorMessage(Context context, String errorCode, int errorMessageId) {
        String messageStr = "";
        if (context != null) {
            // For example, code "E01" gives "<message>(E01)"; a null code is formatted as the text
            // "null".
            messageStr = String.format("%s(%s)", context.getString(errorMessageId), errorCode);
        }
        return messageStr;
    }
}
