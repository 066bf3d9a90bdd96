package com.aldatix.smartvm.license.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * Api response model: session id.
 */
public class SessionIdResponseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    public class Session {
        public String id;
        public String name;
    }

    public class Cookie {
        public boolean secure;
        public int maxage;
    }

    /** Result code. */
    @SerializedName("result_code")
    public String resultCode;

    public Session session;
    public Cookie cookie;

}
