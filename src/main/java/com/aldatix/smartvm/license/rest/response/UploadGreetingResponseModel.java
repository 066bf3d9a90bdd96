package com.aldatix.smartvm.license.rest.response;

/**
 * Api response model: greeting upload.
 */
public class UploadGreetingResponseModel {

    /** Result code: Ok. */
    public static final String RESULT_CODE_OK = "OK";

    /** Result code: Invalid parameter. */
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";

    /** Result code: Not addable. */
    public static final String RESULT_CODE_WARN_NOT_ADDABLE = "WARN_NOT_ADDABLE";

    /** Result code: Invalid license. */
    public static final String RESULT_CODE_INFO_LICENCE_INVALID = "INFO_LICENCE_INVALID";

    /** Result code: Unknown error. */
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    /**
     * Declared non-static, so creating a Greeting in code needs an enclosing instance, e.g.
     * response.new Greeting(), and each Greeting keeps a reference to it.
     */
    public class Greeting {
        public String id;
        public String name;
    }

    public Greeting greeting;

    /** Result code. */
    public String resultCode;

}
