/*
 * XML model for a login status reply, read with Simple XML as in createEcApiAdapter. Each private
 * field is bound to the child element of LoginStatusResponse named in its annotation. All elements
 * except c_name are required, so a reply missing any other one fails to parse. Values are exposed
 * only through getters, and error_code is compared with the E codes below.
 */
package com.aldatix.smartvm.license.rest.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="LoginStatusResponse")
public class LoginCheckResponseModel {
    @Element(name="certkey")
    private String certKey;
    /**
     * Parsed as an int, so non-numeric text in c_kbn makes the read fail.
     */
    @Element(name="c_kbn")
    private int cKbn;
    @Element(name="c_name",required=false)
    private String cName;
    @Element(name="email")
    private String eMail;
    @Element(name="error_code")
    private String errorCode;
    @Element(name="fname")
    private String fName;
    @Element(name="lname")
    private String lName;
    @Element(name="result")
    private int result;
    @Element(name="userid")
    private String userId;

    public static final String ERROR_CODE_E000 = "E000";
    public static final String ERROR_CODE_E001 = "E001";
    public static final String ERROR_CODE_E002 = "E002";
    public static final String ERROR_CODE_E003 = "E003";
    public static final String ERROR_CODE_E004 = "E004";
    public static final String ERROR_CODE_E005 = "E005";
    public static final String ERROR_CODE_E006 = "E006";
    public static final String ERROR_CODE_E999 = "E999";

    /**
     * The no-argument constructor lets Simple XML create the instance before it fills the fields.
     */
    public LoginCheckResponseModel() {
        super();
    }

    /**
     * Sets every field directly, so an instance can be built without parsing XML.
     */
    public LoginCheckResponseModel(String certKey, int cKbn, String cName, String eMail,
            String errorCode, String fName, String lName, int result, String userId) {
        super();
        this.certKey = certKey;
        this.cKbn = cKbn;
        this.cName = cName;
        this.eMail = eMail;
        this.errorCode = errorCode;
        this.fName = fName;
        this.lName = lName;
        this.result = result;
        this.userId = userId;
    }

    public String getCertKey() {
        return certKey;
    }

    public int getcKbn() {
        return cKbn;
    }

    public String getcName() {
        return cName;
    }

    public String geteMail() {
        return eMail;
    }

    public String getErrorCode() {
        return errorCode;
    }


    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public int getResult() {
        return result;
    }

    public String getUserId() {
        return userId;
    }
}
