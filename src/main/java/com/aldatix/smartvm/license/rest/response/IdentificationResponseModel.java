/*
 * Identification reply: a resultCode and unlocksAt. unlocksAt is kept as a String rather than a
 * Date, so ApiDateTypeAdapter does not parse it.
 */
package com.aldatix.smartvm.license.rest.response;

public class IdentificationResponseModel {
    public String resultCode;
    public String unlocksAt;
    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";
    public static final String RESULT_CODE_INFO_LOCKED_OUT = "INFO_LOCKED_OUT";
    public static final String RESULT_CODE_INFO_NOT_REGISTERED = "INFO_NOT_REGISTERED";
    public static final String RESULT_CODE_INFO_NOT_US_TELNUMBER = "INFO_NOT_US_TELNUMBER";
}
