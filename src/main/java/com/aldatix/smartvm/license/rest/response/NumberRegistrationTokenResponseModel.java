package com.aldatix.smartvm.license.rest.response;

/**
 * Api response model: number registration token.
 */
public class NumberRegistrationTokenResponseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Invalid param. */
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";

    /** Result code: Not in identification. */
    public static final String RESULT_CODE_WARN_NOT_IN_IDENTIFICATION = "WARN_NOT_IN_IDENTIFICATION";

    /** Result code: Already expired. */
    public static final String RESULT_CODE_INFO_ALREADY_EXPIRED = "INFO_ALREADY_EXPIRED";

    /** Result code: Invalid token. */
    public static final String RESULT_CODE_INFO_INVALID_TOKEN = "INFO_INVALID_TOKEN";

    /** Result code: Locked out. */
    public static final String RESULT_CODE_INFO_LOCKED_OUT = "INFO_LOCKED_OUT";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /** The number. */
    public String number;

    /** Release time for lockout. */
    public String unlocksAt;

    /** Result code. */
    public String resultCode;

}
