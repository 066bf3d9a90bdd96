package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.rest.response.IdentificationTokenResponseModel;
import com.aldatix.smartvm.license.rest.response.LoginCheckResponseModel;
import com.aldatix.smartvm.license.rest.response.RegisterNewUserResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Web shop users (register, XML login check) and US number registration / identification codes. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest extends ApiTestBase {

    @Test
    public void registerUsersAndCheckTheirLogin() {
        RegisterNewUserResponseModel created = call(api(RegisterNewUserApi.class, true).registerNewUser("me@example.com", "passw0rd"));
        assertEquals("OK", created.resultCode);
        assertEquals(account.snid(), created.snid);
        assertEquals("WARN_USER_REGISTERED", call(api(RegisterNewUserApi.class, true).registerNewUser("x@example.com", "passw0rd")).resultCode);
        server.addWebUser("other@example.com", "secret1");
        assertEquals("INFO_OTHER_USER_IN_USE",
                call(api(RegisterExistingUserApi.class, true).registerExistingUser("other@example.com", "secret1")).resultCode);
        assertEquals("INFO_INVALID_USER",
                call(api(RegisterExistingUserApi.class, true).registerExistingUser("other@example.com", "wrong")).resultCode);

        LoginCheckApi ec = AdapterUtil_.getInstance_(app).createEcApiAdapter("===test===").create(LoginCheckApi.class);
        LoginCheckResponseModel check = call(ec.loginCheckById(created.snid, "passw0rd", "01"));
        assertEquals(0, check.getResult());
        assertEquals("me@example.com", check.geteMail());
        assertEquals(1, call(ec.loginCheckById(created.snid, "wrong", "01")).getResult());
    }

    @Test
    public void confirmationCodesRegisterAndIdentifyANumber() {
        NumberRegistrationApi registration = api(NumberRegistrationApi.class, true);
        assertEquals("INFO_NOT_US_TELNUMBER", call(registration.numberRegistration("+819055556666", 0, "Pixel")).resultCode);
        assertEquals("OK", call(registration.numberRegistration("+12025550123", 0, "Pixel")).resultCode);
        NumberRegistrationTokenApi token = api(NumberRegistrationTokenApi.class, true);
        assertEquals("INFO_INVALID_TOKEN", call(token.numberRegistrationToken("000000x")).resultCode);
        String code = server.lastConfirmationCode("+12025550123");
        assertEquals("+12025550123", call(token.numberRegistrationToken(code)).number);
        assertEquals("[+12025550123]", account.registeredNumbers().toString());

        useKey("", "new device secret");
        assertEquals("OK", call(api(IdentificationApi.class, false).identification("+12025550123", 1, "id2")).resultCode);
        assertEquals(Integer.valueOf(1), server.lastConfirmationChannel("+12025550123"));
        IdentificationTokenApi identify = api(IdentificationTokenApi.class, true);
        assertEquals("WARN_NOT_IN_IDENTIFICATION",
                call(identify.identificationToken("1234", "id3", "new device secret", "android")).resultCode);
        IdentificationTokenResponseModel identified = call(identify.identificationToken(
                server.lastConfirmationCode("+12025550123"), "id2", "new device secret", "android"));
        assertEquals("OK", identified.resultCode);
        assertEquals("+12025550123", identified.identifiedNumber);
        assertEquals(account.licenseStr, identified.licenseStr);

        useKey(identified.accessKey, "new device secret");
        assertEquals("OK", call(api(LicenseInfoApi.class, true).getLicenseInfo()).resultCode);
    }
}
