/*
 * Login reply: a resultCode plus number, accessKey, licenseStr, masterSerial and snid strings. Its
 * INFO_ codes cover the not-in-use, locked and invalid user cases.
 */
package com.aldatix.smartvm.license.rest.response;

public class LoginResponseModel
{
    public String resultCode;
    public String number;
    public String accessKey;
    public String licenseStr;
    public String masterSerial;
    public String snid;

    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";
    public static final String RESULT_CODE_INFO_NOT_IN_USE = "INFO_NOT_IN_USE";
    public static final String RESULT_CODE_INFO_USER_LOCKED = "INFO_USER_LOCKED";
    public static final String RESULT_CODE_INFO_INVALID_USER = "INFO_INVALID_USER";
}
