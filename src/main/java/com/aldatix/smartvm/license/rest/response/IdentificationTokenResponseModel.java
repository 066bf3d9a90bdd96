/*
 * Identification token reply. Besides a resultCode, it carries the identified number, a number, an
 * access key, a license string, a master serial and unlocksAt, all as strings.
 */
package com.aldatix.smartvm.license.rest.response;

public class IdentificationTokenResponseModel {
    public String resultCode;
    public String identifiedNumber;
    public String number;
    public String accessKey;
    public String licenseStr;
    public String masterSerial;
    /**
     * Like the same field in IdentificationResponseModel, this is a raw string, so any date
     * handling is left to the caller.
     */
    public String unlocksAt;

    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";
    public static final String RESULT_CODE_INFO_LOCKED_OUT = "INFO_LOCKED_OUT";
    public static final String RESULT_CODE_INFO_INVALID_TOKEN = "INFO_INVALID_TOKEN";
    public static final String RESULT_CODE_WARN_NOT_IN_IDENTIFICATION = "WARN_NOT_IN_IDENTIFICATION";
    public static final String RESULT_CODE_INFO_ALREADY_EXPIRED = "INFO_ALREADY_EXPIRED";
}
