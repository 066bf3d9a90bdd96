package com.aldatix.smartvm.license.rest.response;

/**
 * Api response model: new user registration.
 */
public class RegisterNewUserResponseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Invalid parameter. */
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";

    /** Result code: User registered. */
    public static final String RESULT_CODE_WARN_USER_REGISTERED = "WARN_USER_REGISTERED";

    /** Result code: Test in use warning. */
    public static final String RESULT_CODE_WARN_TEST_IN_USE = "WARN_TEST_IN_USE";

    /** Result code: Already exists. */
    public static final String RESULT_CODE_INFO_USER_EXISTS = "INFO_USER_EXISTS";

    /** Result code: Another user exists. */
    public static final String RESULT_CODE_INFO_OTHER_USER_IN_USE = "INFO_OTHER_USER_IN_USE";

    /** Result code: Invalid param. */
    public static final String RESULT_CODE_INFO_INVALID_PARAM = "INFO_INVALID_PARAM";

    /** Result code: Create user warning. */
    public static final String RESULT_CODE_WARN_CREATE_USER = "WARN_CREATE_USER";

    /** Result code: Register user warning. */
    public static final String RESULT_CODE_WARN_REGISTER_USER = "WARN_REGISTER_USER";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /** User id. */
    public String snid;

    /** Result code. */
    public String resultCode;

}
