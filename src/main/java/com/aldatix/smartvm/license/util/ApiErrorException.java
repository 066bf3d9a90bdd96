package com.aldatix.smartvm.license.util;

/**
 * <p>
 * API実行結果エラーの際にスローするExceptionクラス
 * </p>
 */
public class ApiErrorException extends Exception {

    /**
     * <p>
     * ApiErrorExceptionのコンストラクタ
     * </p>
     *
     * @param message メッセージ
     */
    public ApiErrorException(String message) {
        // Keeps only the message; no cause or error code is attached.
        super(message);
    }
}
