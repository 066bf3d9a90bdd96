package com.aldatix.smartvm.license.rest.response;

/**
 * Api response model: serial activation.
 */
public class SerialActivationResponseMode {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Invalid parameter. */
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";

    /** Result code: Invalid serial. */
    public static final String RESULT_CODE_INFO_INVALID_SERIAL = "INFO_INVALID_SERIAL";

    /** Result code: Serial already in use. */
    public static final String RESULT_CODE_INFO_SERIAL_IN_USE = "INFO_SERIAL_IN_USE";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /** Result code: Check serial error. */
    public static final String RESULT_CODE_ERR_CHECK_SERIAL = "ERR_CHECK_SERIAL";

    /** The phone number. */
    public String number;

    /** The access key. */
    public String accessKey;

    /** Master serial. */
    public String masterSerial;

    /** License data. */
    public String licenseStr;

    /** Result code. */
    public String resultCode;

}
