package com.aldatix.smartvm.license.rest.response;

/**
 * Api response model: notification mail set.
 */
public class NotifyMailSetResponseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Invalid parameter warning. */
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";

    /** Result code: Test in use warning. */
    public static final String RESULT_CODE_WARN_TEST_IN_USE = "WARN_TEST_IN_USE";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /** Mail address for notification. */
    public String mail;

    /** Result code. */
    public String resultCode;

}
