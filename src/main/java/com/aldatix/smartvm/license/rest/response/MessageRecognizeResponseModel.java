/*
 * Speech recognition reply: an SqsQueueDataModel queue entry, the message id and a resultCode.
 * Besides the common OK, input and unknown codes, its codes cover licence states, a recognition
 * already in progress and an invalid language code.
 */
package com.aldatix.smartvm.license.rest.response;

import com.aldatix.smartvm.license.model.SqsQueueDataModel;

/**
 * 音声認識レスポンスモデル
 *
 */
public class MessageRecognizeResponseModel {

    // メッセージ
    public SqsQueueDataModel queue;

    /**
     * A primitive long, so a reply without messageid leaves it at 0 rather than null.
     */
    public long messageid;

    // レスポンス：結果コード
    // 処理結果（共通）
    public String resultCode;

    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_WARN_TEST_IN_USE = "WARN_TEST_IN_USE";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";
    public static final String RESULT_CODE_WARN_NO_MESSAGE = "WARN_NO_MESSAGE";
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";
    public static final String RESULT_CODE_INFO_LICENCE_INVALID = "INFO_LICENCE_INVALID";
    public static final String RESULT_CODE_INFO_LICENCE_TERMINATED = "INFO_LICENCE_TERMINATED";
    public static final String RESULT_CODE_INFO_RECOGINITION_IN_PROCESS = "INFO_RECOGINITION_IN_PROCESS";
    public static final String RESULT_CODE_WARN_INVALID_LANGUAGE_CODE = "WARN_INVALID_LANGUAGE_CODE";

}
