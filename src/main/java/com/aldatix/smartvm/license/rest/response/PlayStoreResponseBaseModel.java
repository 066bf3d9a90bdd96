package com.aldatix.smartvm.license.rest.response;

/**
 * Google Play Store Activation/Resume API response model.
 */
public class PlayStoreResponseBaseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Invalid parameter. */
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";

    /** Result code: Receipt canceled */
    public static final String RESULT_CODE_INFO_CANCEL_RECEIPT = "INFO_CANCEL_RECEIPT";

    /** Result code: Receipt expired */
    public static final String RESULT_CODE_INFO_EXPIRATION_RECEIPT = "INFO_EXPIRATION_RECEIPT";

    /** Result code: Buy telephone number error */
    public static final String RESULT_CODE_ERR_BUY_NUMBER = "ERR_BUY_NUMBER";

    /** Result code: Publish serial error */
    public static final String RESULT_CODE_ERR_PUBLISH_SERIAL = "ERR_PUBLISH_SERIAL";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /** Telephone number. */
    public String number;

    /** Access key. */
    public String accessKey;

    /** Master serial. */
    public String masterSerial;

    /** License data. */
    public String licenseStr;

    /** Result code. */
    public String resultCode;

}
