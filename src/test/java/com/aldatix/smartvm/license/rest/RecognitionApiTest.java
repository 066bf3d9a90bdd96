package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.model.RecognizeQueueMessageDataModel;
import com.aldatix.smartvm.license.model.SqsQueueDataModel;
import com.aldatix.smartvm.license.model.ViaNumberQueueMessageDataModel;
import com.aldatix.smartvm.license.rest.response.MessageGetResponseModel;
import com.aldatix.smartvm.license.rest.response.MessageRecognizeResponseModel;
import com.aldatix.smartvm.license.rest.response.ViaNumberVerificationResponseModel;
import com.aldatix.smartvm.license.util.SqsReceiveMessageUtil;
import com.aldatix.smartvm.stub.StubServer;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recognition and forwarding checks: REST call, then the result through the SQS queue it hands out. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionApiTest extends ApiTestBase {

    private String receive(SqsQueueDataModel queue) {
        String body = call(SqsReceiveMessageUtil.receiveMessageProc(queue.url, queue.credentials.access_key_id,
                queue.credentials.secret_access_key, queue.credentials.session_token, 1));
        assertTrue(server.pendingQueueUrls().isEmpty());
        assertEquals(body, server.deletedQueueMessages(queue.url).get(0));
        return body;
    }

    @Test
    public void recognitionQueuesTheTextInTheAskedLanguage() {
        StubServer.Message message = server.addMessage(account, "+81312345678", new Date(), "jpn-JPN",
                "もしもし", StubServer.wav(2)).text("eng-USA", "Hello there");
        MessageRecognizeApi api = api(MessageRecognizeApi.class, true);

        MessageRecognizeResponseModel response = call(api.messagerecognize(message.id, "eng-USA", true));
        assertEquals("OK", response.resultCode);
        assertEquals("INFO_RECOGINITION_IN_PROCESS",
                call(api.messagerecognize(message.id, "eng-USA", null)).resultCode);

        RecognizeQueueMessageDataModel result = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson(receive(response.queue), RecognizeQueueMessageDataModel.class);
        assertEquals("OK", result.result);
        assertEquals(message.id, result.messageid);
        assertEquals("eng-USA", result.language_code);
        assertEquals("eng-USA", account.defaultLanguage());
        MessageGetResponseModel get = call(api(MessageGetApi.class, true).getMessage(message.id));
        assertEquals("Hello there", get.message.message);
        assertEquals("English", get.message.language.name.en);

        assertEquals("WARN_INVALID_LANGUAGE_CODE", call(api.messagerecognize(message.id, "xxx-XXX", false)).resultCode);
    }

    @Test
    public void viaNumberVerificationQueuesTheRecordedForwardingCheck() {
        ViaNumberVerificationApi api = api(ViaNumberVerificationApi.class, true);
        assertEquals("WARN_NO_VIANUMBER", call(api.viaNumberVerification("")).resultCode);

        account.registeredNumber("+12025550123").forwardingCheck("+12025550123", "OK");
        ViaNumberVerificationResponseModel response = call(api.viaNumberVerification(""));
        assertEquals("OK", response.resultCode);
        assertEquals("+12025550123", response.telNumber);
        assertEquals("WARN_VERIFICATION_IN_PROGRESS", call(api.viaNumberVerification("")).resultCode);

        ViaNumberQueueMessageDataModel result =
                new Gson().fromJson(receive(response.queue), ViaNumberQueueMessageDataModel.class);
        assertEquals("OK", result.result);
        assertEquals("+12025550123", result.telNumber);
    }
}
