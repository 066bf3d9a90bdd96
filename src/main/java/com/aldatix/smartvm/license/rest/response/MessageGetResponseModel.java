/*
 * Single message reply: a MessageListApiDataModel and a resultCode. It implements Serializable, so
 * Java serialization of an instance succeeds only if the message's type is Serializable too.
 */
package com.aldatix.smartvm.license.rest.response;

import com.aldatix.smartvm.license.model.MessageListApiDataModel;

/**
 * メッセージ取得レスポンスモデル
 *
 */
public class MessageGetResponseModel implements java.io.Serializable {

    // メッセージ
    public MessageListApiDataModel message;

    // レスポンス：結果コード
    // 処理結果（共通）
    public String resultCode;

    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_INFO_TEST_EXPIRED = "INFO_TEST_EXPIRED";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";
    public static final String RESULT_CODE_WARN_NO_MESSAGE = "WARN_NO_MESSAGE";
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";
    public static final String RESULT_CODE_INFO_LICENCE_INVALID = "INFO_LICENCE_INVALID";
    public static final String RESULT_CODE_INFO_LICENCE_TERMINATED = "INFO_LICENCE_TERMINATED";

}
