package com.aldatix.smartvm.license.rest.response;

/**
 * Api response model: registration token.
 */
public class RegistrationTokenResponseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Invalid parameter. */
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";

    /** Result code: Test expired. */
    public static final String RESULT_CODE_INFO_TEST_EXPIRED = "INFO_TEST_EXPIRED";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /** Result code. */
    public String resultCode;

}
