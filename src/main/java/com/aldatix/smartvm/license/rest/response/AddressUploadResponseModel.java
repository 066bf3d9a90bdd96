/*
 * Holds an address book upload reply: one resultCode string, to be compared with the constants
 * below.
 */
package com.aldatix.smartvm.license.rest.response;

/**
 * アドレス帳アップロードのレスポンスモデル
 */
public class AddressUploadResponseModel {
    public String resultCode;
    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";
    public static final String RESULT_CODE_WARN_TEST_IN_USE = "WARN_TEST_IN_USE";
}
