package com.aldatix.smartvm.license.rest.response;

/**
 * Google Play Store Activation API response model.
 */
public class PlayStoreActivationResponseModel extends PlayStoreResponseBaseModel {

    /** Result code: OAuth error */
    public static final String RESULT_CODE_ERR_OAUTH = "ERR_OAUTH";

    /** Result code: Token verify error */
    public static final String RESULT_CODE_ERR_VERIFY_TOKEN = "ERR_VERIFY_TOKEN";

}
