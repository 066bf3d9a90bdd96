/*
 * License status reply: a resultCode, a licenceState to compare with the three LICENSE_STATE
 * values, a license string, a master serial and a terminatesAt date.
 */
package com.aldatix.smartvm.license.rest.response;

import java.util.Date;

public class LicenseInfoResponseModel implements java.io.Serializable {
    public static final String LICENSE_STATE_VALID = "valid";
    public static final String LICENSE_STATE_INVALID = "invalid";
    public static final String LICENSE_STATE_TERMINATED = "terminated";

    public String resultCode;
    public String licenceState;
    public String licenseStr;
    public String masterSerial;
    /**
     * As a Date, this field goes through ApiDateTypeAdapter when read by the Gson built in
     * createApiAdapter.
     */
    public Date terminatesAt;

    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";
    public static final String RESULT_CODE_INFO_TEST_EXPIRED = "INFO_TEST_EXPIRED";
}
