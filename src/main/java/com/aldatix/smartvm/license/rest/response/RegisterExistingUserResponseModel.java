package com.aldatix.smartvm.license.rest.response;

/**
 * Api response model: existing user registration.
 */
public class RegisterExistingUserResponseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Invalid parameter. */
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";

    /** Result code: Test in use warning. */
    public static final String RESULT_CODE_WARN_TEST_IN_USE = "WARN_TEST_IN_USE";

    /** Result code: User locked. */
    public static final String RESULT_CODE_INFO_USER_LOCKED = "INFO_USER_LOCKED";

    /** Result code: Already in use. */
    public static final String RESULT_CODE_INFO_ALREADY_IN_USE = "INFO_ALREADY_IN_USE";

    /** Result code: Invalid user. */
    public static final String RESULT_CODE_INFO_INVALID_USER = "INFO_INVALID_USER";

    /** Result code: Another user exists. */
    public static final String RESULT_CODE_INFO_OTHER_USER_IN_USE = "INFO_OTHER_USER_IN_USE";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /** User ID. */
    public String snid;

    /** Result code. */
    public String resultCode;

}
