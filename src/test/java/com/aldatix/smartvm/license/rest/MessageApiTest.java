package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.constant.AppConst;
import com.aldatix.smartvm.license.model.MessageListApiDataModel;
import com.aldatix.smartvm.license.rest.response.MessageGetResponseModel;
import com.aldatix.smartvm.license.rest.response.MessageListResponseModel;
import com.aldatix.smartvm.license.util.OkHttpUtil;
import com.aldatix.smartvm.stub.StubServer;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Message list (pages), get, read, delete and the voice file. */
@RunWith(RobolectricTestRunner.class)
public class MessageApiTest extends ApiTestBase {

    @Test
    public void listGetReadDeleteAndVoice() throws Exception {
        byte[] wav = StubServer.wav(3);
        StubServer.Message first = server.addMessage(account, "+81311112222", new Date(1000), "jpn-JPN", "一件目", wav);
        StubServer.Message second = server.addMessage(account, "+81333334444", new Date(2000), "jpn-JPN", "二件目", null)
                .caller("Taro", "Yamada");
        MessageListApi listApi = api(MessageListApi.class, true);

        MessageListResponseModel page = call(listApi.getMessageList("", "", 1));
        assertEquals("OK", page.resultCode);
        assertEquals(2, page.count);
        assertEquals(2, page.unreadCount);
        MessageListApiDataModel newest = page.messageList.get(0);
        assertEquals(second.id, newest.id);
        assertEquals("Taro Yamada", newest.from.displayName);
        assertEquals(0, newest.duration);
        SimpleDateFormat format = new SimpleDateFormat(AppConst.API_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        page = call(listApi.getMessageList(format.format(newest.registrationTime), String.valueOf(newest.id), 30));
        assertEquals(1, page.messageList.size());
        assertEquals(first.id, page.messageList.get(0).id);
        assertEquals(3, page.messageList.get(0).duration);

        MessageGetResponseModel get = call(api(MessageGetApi.class, true).getMessage(first.id));
        assertEquals("一件目", get.message.message);
        assertEquals(new Date(1000), get.message.receiveTime);
        Response voice = OkHttpUtil.getOkHttpClient().newCall(new Request.Builder().url(get.message.voiceUrl).build()).execute();
        assertEquals(200, voice.code());
        assertArrayEquals(wav, voice.body().bytes());
        String forged = get.message.voiceUrl.replaceAll("Expires=\\d+", "Expires=9999999999");
        assertEquals(403, OkHttpUtil.getOkHttpClient().newCall(new Request.Builder().url(forged).build()).execute().code());

        assertEquals("OK", call(api(MessageReadApi.class, true).readMessage(first.id)).resultCode);
        assertTrue(first.isRead());
        assertEquals("OK", call(api(MessageDeleteApi.class, true).deleteMessage(second.id)).resultCode);
        assertTrue(second.isDeleted());
        assertEquals(Arrays.asList(first), account.messages());
        assertEquals("WARN_NO_MESSAGE", call(api(MessageGetApi.class, true).getMessage(second.id)).resultCode);
    }

    @Test
    public void expiredTrialAndInvalidLicenceCodesReachTheCaller() {
        StubServer.Account trial = server.addTrialAccount("+819033334444").testExpired();
        useKey(trial.accessKey, trial.secretKey);
        assertEquals("INFO_TEST_EXPIRED", call(api(MessageListApi.class, true).getMessageList("", "", 30)).resultCode);
        assertEquals("INFO_TEST_EXPIRED", call(api(MessageDeleteApi.class, true).deleteMessage(1)).resultCode);

        useKey(account.accessKey, account.secretKey);
        account.licence(StubServer.LICENCE_TERMINATED, null);
        long id = server.addMessage(account, "+81311112222", new Date(), "jpn-JPN", "x", null).id;
        assertEquals("INFO_LICENCE_TERMINATED", call(api(MessageGetApi.class, true).getMessage(id)).resultCode);
        assertEquals("WARN_INPUT_PARAM", call(api(MessageListApi.class, true).getMessageList("yesterday", "", 30)).resultCode);
    }
}
