package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.AsrLanguagesGetResponseModel;
import com.aldatix.smartvm.license.rest.response.NotifyMailsGetResponseModel;
import com.aldatix.smartvm.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import retrofit.mime.TypedFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Notify mails, recognition languages, push token, address upload, session id. */
@RunWith(RobolectricTestRunner.class)
public class SettingsApiTest extends ApiTestBase {

    @Test
    public void settingsAreStored() throws Exception {
        NotifyMailsSetApi set = api(NotifyMailsSetApi.class, true);
        assertEquals(Arrays.asList("a@example.com", "b@example.com"),
                call(set.setNotifyMails("{\"mails\":[\"a@example.com\",\"b@example.com\"]}", true)).mails);
        NotifyMailsGetResponseModel mails = call(api(NotifyMailsGetApi.class, true).getNotifyMails());
        assertTrue(mails.enabled);
        assertEquals(account.notifyMails(), mails.mails);
        assertEquals("WARN_INPUT_PARAM", call(set.setNotifyMails("{\"mails\":[\"not a mail\"]}", false)).resultCode);
        useKey(account.accessKey, "not the device secret");
        assertRefused(401, api(NotifyMailsSetApi.class, true).setNotifyMails("{\"mails\":[]}", false));
        assertEquals(2, account.notifyMails().size());
        useKey(account.accessKey, account.secretKey);

        AsrLanguagesGetResponseModel languages = call(api(AsrLanguagesGetApi.class, true).getAsrLanguages());
        assertEquals("jpn-JPN", languages.default_language);
        assertEquals("eng-USA", languages.languages.get(1).code);
        assertEquals("eng-USA", call(api(DefaultLanguageSetApi.class, true).setDefaultLanguage("eng-USA")).default_language);
        assertEquals("eng-USA", account.defaultLanguage());
        assertEquals("INVALID_LANGUAGE_CODE", call(api(DefaultLanguageSetApi.class, true).setDefaultLanguage("xx")).resultCode);

        assertEquals("OK", call(api(RegistrationTokenApi.class, true).registrationToken("push-token-1")).resultCode);
        assertEquals(Collections.singletonList("push-token-1"), account.pushTokens());

        byte[] list = "Yamada,Taro,+81311112222\n".getBytes("UTF-8");
        File file = new File(app.getCacheDir(), "address.csv");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(list);
        }
        assertEquals("OK", call(api(AddressUploadApi.class, true).addressUpload(new TypedFile("text/csv", file))).resultCode);
        assertArrayEquals(list, account.addressUploads().get(0));

        assertEquals("OK", call(api(SessionIdApi.class, true).sessionId()).resultCode);
    }

    @Test
    public void trialAccountsMayNotChangeSettings() {
        StubServer.Account trial = server.addTrialAccount("+819033334444");
        useKey(trial.accessKey, trial.secretKey);
        assertEquals("WARN_TEST_IN_USE", call(api(NotifyMailsGetApi.class, true).getNotifyMails()).resultCode);
        assertEquals("WARN_TEST_IN_USE", call(api(AsrLanguagesGetApi.class, true).getAsrLanguages()).resultCode);
    }
}
