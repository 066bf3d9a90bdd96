package com.aldatix.smartvm.license.rest.response;

import java.util.List;

/**
 * Api response model: notification mails get.
 */
public class NotifyMailsGetResponseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Test in use warning. */
    public static final String RESULT_CODE_WARN_TEST_IN_USE = "WARN_TEST_IN_USE";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /** Mail addresses for notification. */
    public List<String> mails;

    /** Notification enabled or not. */
    public boolean enabled;

    /** Result code. */
    public String resultCode;

}
