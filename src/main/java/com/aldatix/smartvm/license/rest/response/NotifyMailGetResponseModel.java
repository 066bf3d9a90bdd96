package com.aldatix.smartvm.license.rest.response;

/**
 * Api response model: notification mail get.
 */
public class NotifyMailGetResponseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Test in use warning. */
    public static final String RESULT_CODE_WARN_TEST_IN_USE = "WARN_TEST_IN_USE";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /** Mail address for notification. */
    public String mail;

    /** Notification enabled or not. */
    public boolean enabled;

    /** Result code. */
    public String resultCode;

}
