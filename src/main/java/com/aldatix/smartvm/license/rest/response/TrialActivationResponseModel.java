package com.aldatix.smartvm.license.rest.response;

/**
 * Api response model: trial activation.
 */
public class TrialActivationResponseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Invalid parameter. */
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";

    /** Result code: Invalid caller number. */
    public static final String RESULT_CODE_INFO_INVALID_CALLER_NUMBER = "INFO_INVALID_CALLER_NUMBER";

    /** Result code: Number already in use. */
    public static final String RESULT_CODE_INFO_NUMBER_IN_USE = "INFO_NUMBER_IN_USE";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /** The phone number. */
    public String number;

    /** The access key. */
    public String accessKey;

    /** Result code. */
    public String resultCode;

}
