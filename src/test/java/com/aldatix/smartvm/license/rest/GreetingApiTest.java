package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.GreetingsResponseModel;
import com.aldatix.smartvm.license.rest.response.UploadGreetingResponseModel;
import com.aldatix.smartvm.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import retrofit.mime.TypedFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Greetings: list, upload, rename, select, delete. */
@RunWith(RobolectricTestRunner.class)
public class GreetingApiTest extends ApiTestBase {

    @Test
    public void uploadRenameSelectDelete() throws Exception {
        byte[] wav = StubServer.wav(2);
        File file = new File(app.getCacheDir(), "greeting.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav);
        }
        useKey("AKunknown", account.secretKey);
        assertRefused(401, api(UploadGreetingApi.class, true).uploadGreeting(new TypedFile("audio/x-wav", file)));
        useKey(account.accessKey, account.secretKey);
        UploadGreetingResponseModel upload = call(api(UploadGreetingApi.class, true)
                .uploadGreeting(new TypedFile("audio/x-wav", file)));
        assertEquals("OK", upload.resultCode);
        long id = Long.parseLong(upload.greeting.id);
        assertArrayEquals(wav, account.greetingAudio(id));

        assertEquals("Home & Office ~1+1=2", call(api(GreetingNameApi.class, true).greetingName(id, "Home & Office ~1+1=2")).greeting.name);
        assertEquals("custom", call(api(GreetingSelectionApi.class, true).greetingSelection("custom", id)).selected.type);
        GreetingsResponseModel all = call(api(GreetingsApi.class, true).greetings());
        assertEquals(String.valueOf(id), all.selected.id);
        assertEquals("Home & Office ~1+1=2", all.greeting.custom.greetings.get(0).name);
        assertEquals("Standard", all.greeting.standard.name.en);
        assertEquals("OK", call(api(GreetingApi.class, true).greeting(id)).resultCode);

        assertEquals("OK", call(api(DeleteGreetingApi.class, true).deleteGreeting(id)).resultCode);
        assertEquals("standard:1", account.selectedGreeting());
        assertEquals("WARN_NO_MESSAGE", call(api(GreetingSelectionApi.class, true).greetingSelection("custom", id)).resultCode);
    }

    @Test
    public void refusalsReachTheCaller() {
        for (int i = 0; i < StubServer.MAX_CUSTOM_GREETINGS; i++) {
            server.addGreeting(account, "g" + i, StubServer.wav(1));
        }
        long id = server.addGreeting(account, "extra", StubServer.wav(1));
        assertFalse(call(api(GreetingsApi.class, true).greetings()).greeting.custom.addable);
        String longName = new String(new char[65]).replace('\0', 'a');
        assertEquals("INFO_LIMIT_NAME_LENGTH", call(api(GreetingNameApi.class, true).greetingName(id, longName)).resultCode);
        account.licence(StubServer.LICENCE_INVALID, null);
        assertEquals("INFO_LICENCE_INVALID", call(api(GreetingsApi.class, true).greetings()).resultCode);
    }
}
