/*
 * Default language change reply, holding a default_language code and a resultCode.
 */
package com.aldatix.smartvm.license.rest.response;

/**
 * デフォルト言語変更API
 */
public class DefaultLanguageSetResponseModel {

    public String default_language;
    public String resultCode;

    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";
    /**
     * The string value lacks the WARN_ prefix that the constant name has, so compare with this
     * constant rather than with a literal built from its name.
     */
    public static final String RESULT_CODE_WARN_INVALID_LANGUAGE_CODE = "INVALID_LANGUAGE_CODE";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";
    public static final String RESULT_CODE_WARN_TEST_IN_USE = "WARN_TEST_IN_USE";
}
