package com.aldatix.smartvm.license.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.aldatix.smartvm.license.MainApplication;
import com.aldatix.smartvm.license.model.MessageListApiDataModel;
import com.aldatix.smartvm.license.rest.MessageRecognizeApi;
import com.aldatix.smartvm.license.rest.response.MessageRecognizeResponseModel;
import com.aldatix.smartvm.license.util.MessageUtil;
import com.aldatix.smartvm.license.util.MessageUtil_;
import com.aldatix.smartvm.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Changing a message's language: MessageFragment asks /messagerecognize, then MessageRecognizeService waits for the
 * result on the SQS queue, refreshes the message and broadcasts AMAZON_SQS_ACTION to the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRecognizeServiceTest extends ApiTestBase {

    private final List<Intent> results = new ArrayList<>();

    /** What MessageFragment.messageRecognizeByApi does with the language the user picked. */
    private Intent recognize(long messageId, String languageCode) throws InterruptedException {
        MessageRecognizeResponseModel response = call(api(MessageRecognizeApi.class, true)
                .messagerecognize(messageId, languageCode, false));
        assertEquals("OK", response.resultCode);
        Intent intent = MessageRecognizeService_.intent(app)
                .extra("queueUrl", response.queue.url)
                .extra("accessKey", response.queue.credentials.access_key_id)
                .extra("secretKey", response.queue.credentials.secret_access_key)
                .extra("sessionToken", response.queue.credentials.session_token)
                .extra("messageid", response.messageid)
                .get();

        results.clear();
        Robolectric.buildService(MessageRecognizeService_.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        while (results.isEmpty()) {
            assertTrue("no broadcast", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent result = results.get(0);
        assertEquals(messageId, result.getLongExtra("messageid", -1));
        assertFalse(MainApplication.isRecognizeMessageId(String.valueOf(messageId)));
        return result;
    }

    @Test
    public void recognizedTextReachesTheScreensThroughTheCacheOrTheBroadcast() throws Exception {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("AMAZON_SQS_ACTION"));

        StubServer.Message cached = server.addMessage(account, "+81312345678", new Date(), "eng-USA",
                "Please call me back", StubServer.wav(2)).text("jpn-JPN", "折り返しお願いします");
        // the timeline's first page is cached (TimeLineFragment)
        MessageUtil messageUtil = MessageUtil_.getInstance_(app);
        messageUtil.getMessageTimelineObservable("", "").toList().toBlocking().single();
        StubServer.Message fresh = server.addMessage(account, "+81312345679", new Date(), "eng-USA",
                "See you tomorrow", StubServer.wav(2)).text("jpn-JPN", "また明日");

        // in the cache: the cache is updated and the screens read it from there
        Intent result = recognize(cached.id, "jpn-JPN");
        assertEquals(0, result.getIntExtra("errorKind", -1));
        assertTrue(result.getBooleanExtra("messageCache", false));
        MessageListApiDataModel stored = messageUtil.getDataFromMessageCache(cached.id);
        assertEquals("折り返しお願いします", stored.message);
        assertEquals("jpn-JPN", stored.language.code);

        // not in the cache: the new text travels with the broadcast
        result = recognize(fresh.id, "jpn-JPN");
        assertEquals(0, result.getIntExtra("errorKind", -1));
        assertFalse(result.getBooleanExtra("messageCache", true));
        assertEquals("また明日", result.getStringExtra("messageBody"));
        assertEquals("jpn-JPN", result.getStringExtra("messageLanguageCode"));
        assertArrayEquals(new String[] {"日本語", "Japanese"}, result.getStringArrayExtra("messageLanguageName"));
    }

    @Test
    public void aFailedRecognitionIsReportedWithItsCode() throws Exception {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("AMAZON_SQS_ACTION"));
        StubServer.Message message = server.addMessage(account, "+81312345678", new Date(), "eng-USA",
                "Please call me back", StubServer.wav(2));

        // no Korean text can be made of it: the queue says ERR_UNKNOWN
        Intent result = recognize(message.id, "kor-KOR");
        assertEquals(1, result.getIntExtra("errorKind", -1));
        assertEquals("Failed to transcribe the message.(ERR_UNKNOWN)", result.getStringExtra("errorMessage"));
        assertEquals("eng-USA", server.message(message.id).languageCode());
    }

    @Test
    public void signedRequestsPassUnderALocaleThatWritesOtherDigits() {
        StubServer.Message message = server.addMessage(account, "+81312345678", new Date(), "eng-USA",
                "Please call me back", StubServer.wav(2)).text("jpn-JPN", "折り返しお願いします");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            assertEquals("OK", call(api(MessageRecognizeApi.class, true)
                    .messagerecognize(message.id, "jpn-JPN", false)).resultCode);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
