/*
 * Greeting creation reply. Unlike the rename and delete replies, its nested Greeting holds an id
 * and a url instead of a name.
 */
package com.aldatix.smartvm.license.rest.response;

/**
 * 定型文作成レスポンスモデル
 */
public class GreetingResponseModel {

    public String resultCode;
    public Greeting greeting;
    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_INFO_LICENCE_INVALID = "INFO_LICENCE_INVALID";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";
    public static final String RESULT_CODE_WARN_NO_MESSAGE = "WARN_NO_MESSAGE";

    public class Greeting {

        public String id;
        public String url;
    }
}
