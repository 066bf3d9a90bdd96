package com.aldatix.smartvm.license.rest.response;

/**
 * Google Play Store Resume API response model.
 */
public class PlayStoreResumeResponseModel extends PlayStoreResponseBaseModel {

    /** Result code: Receipt verification warning */
    public static final String RESULT_CODE_WARN_VERIFY_RECEIPT = "WARN_VERIFY_RECEIPT";

}
