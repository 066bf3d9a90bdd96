package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.LicenseInfoResponseModel;
import com.aldatix.smartvm.license.rest.response.LoginResponseModel;
import com.aldatix.smartvm.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/** Login, licence information and the activations the stand-in always refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenceApiTest extends ApiTestBase {

    @Test
    public void loginGivesADeviceKeyThatSignsLicenceInfo() {
        account.user("me@example.com", "passw0rd");
        LoginApi login = api(LoginApi.class, false);
        assertEquals("INFO_INVALID_USER", call(login.login("me@example.com", "wrong", "id1", "k", "android")).resultCode);
        LoginResponseModel ok = call(login.login("me@example.com", "passw0rd", "id1", "secret ~&=+ key", "android"));
        assertEquals("OK", ok.resultCode);
        assertEquals("+819011112222", ok.number);
        assertEquals(account.snid(), ok.snid);

        useKey(ok.accessKey, "secret ~&=+ key");
        LicenseInfoResponseModel info = call(api(LicenseInfoApi.class, true).getLicenseInfo());
        assertEquals("OK", info.resultCode);
        assertEquals("valid", info.licenceState);
        assertEquals(account.licenseStr, info.licenseStr);

        useKey(ok.accessKey, "another secret");
        assertRefused(401, api(LicenseInfoApi.class, true).getLicenseInfo());
        assertRefused(401, api(LicenseInfoApi.class, false).getLicenseInfo());
    }

    @Test
    public void licenceInfoAnswersWhatTheServerHolds() {
        Date end = new Date(1500000000123L);
        account.licence(StubServer.LICENCE_INVALID, end);
        LicenseInfoResponseModel info = call(api(LicenseInfoApi.class, true).getLicenseInfo());
        assertEquals("invalid", info.licenceState);
        assertEquals(end, info.terminatesAt);

        StubServer.Account trial = server.addTrialAccount("+819033334444").testExpired();
        useKey(trial.accessKey, trial.secretKey);
        assertEquals("INFO_TEST_EXPIRED", call(api(LicenseInfoApi.class, true).getLicenseInfo()).resultCode);
    }

    @Test
    public void activationsAlwaysRefuse() {
        assertEquals("ERR_VERIFY_TOKEN", call(api(PlayStoreActivationApi.class, false)
                .activation("token", "com.aldatix.smartvm.license.eng", "smartvm_start", "id1", "key")).resultCode);
        assertEquals("WARN_VERIFY_RECEIPT", call(api(PlayStoreResumeApi.class, true)
                .resume("token", "com.aldatix.smartvm.license.eng", "smartvm_start")).resultCode);
        assertEquals("INFO_INVALID_SERIAL", call(api(SerialActivationApi.class, false)
                .activation("ABCDE-0123456789ABCDEF", "id1", "key", "android")).resultCode);
        assertEquals("INFO_INVALID_CALLER_NUMBER", call(api(TrialActivationApi.class, false)
                .activation("+819055556666", "id1", "key", "android")).resultCode);
        assertEquals("INFO_NUMBER_IN_USE", call(api(TrialActivationApi.class, false)
                .activation("+819011112222", "id1", "key", "android")).resultCode);
    }
}
