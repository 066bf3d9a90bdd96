package com.aldatix.smartvm.license.rest.response;

import com.aldatix.smartvm.license.model.SqsQueueDataModel;

/**
 * Api response model: number verification.
 */
public class ViaNumberVerificationResponseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Invalid parameter. */
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";

    /** Result code: No verification number. */
    public static final String RESULT_CODE_WARN_NO_VIANUMBER = "WARN_NO_VIANUMBER";

    /** Result code: Verification in progress. */
    public static final String RESULT_CODE_WARN_VERIFICATION_IN_PROGRESS = "WARN_VERIFICATION_IN_PROGRESS";

    /** Result code: Number not registered. */
    public static final String RESULT_CODE_WARN_NOT_REGISTERED = "WARN_NOT_REGISTERED";

    /** Result code: Not a US number. */
    public static final String RESULT_CODE_INFO_NOT_US_TELNUMBER = "INFO_NOT_US_TELNUMBER";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /** Queue settings. */
    public SqsQueueDataModel queue;

    /** Telephone number. */
    public String telNumber;

    /** Result code. */
    public String resultCode;

}
