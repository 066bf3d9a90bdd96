/*
 * Message delete reply. It carries only a resultCode, which can be compared with the constants,
 * including an expired-test case and a no-message case.
 */
package com.aldatix.smartvm.license.rest.response;

/**
 * メッセージ削除レスポンスモデル
 *
 */
public class MessageDeleteResponseModel {


    // レスポンス：結果コード
    // 処理結果（共通）
    public String resultCode;

    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_INFO_TEST_EXPIRED = "INFO_TEST_EXPIRED";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";
    public static final String RESULT_CODE_WARN_NO_MESSAGE = "WARN_NO_MESSAGE";
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";

}
