package com.aldatix.smartvm.license.rest.response;

/**
 * Api response model: number registration.
 */
public class NumberRegistrationResponseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Invalid parameter. */
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";

    /** Result code: Not a US number. */
    public static final String RESULT_CODE_INFO_NOT_US_TELNUMBER = "INFO_NOT_US_TELNUMBER";

    /** Result code: Already registered. */
    public static final String RESULT_CODE_INFO_ALREADY_REGISTERED = "INFO_ALREADY_REGISTERED";

    /** Result code: Locked out. */
    public static final String RESULT_CODE_INFO_LOCKED_OUT = "INFO_LOCKED_OUT";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /** Release time for lockout. */
    public String unlocksAt;

    /** Result code. */
    public String resultCode;

}
