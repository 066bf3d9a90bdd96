package com.aldatix.smartvm.license.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.NoticeSettingActivity_;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 17: the notification settings web page. Its session page needs a token the app fetches from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeSettingFragmentTest extends SettingsScreenSupport {

    private static final String SESSION_PAGE = "http://localhost:18765/notice/notify_setting_session.html";

    @Test
    public void sessionPageGetsItsTokenFromServerAndSkipGoesHome() {
        final NoticeSettingActivity_ activity = start(NoticeSettingActivity_.class,
                NoticeSettingActivity_.intent(app).launchByNotTimeLine(true).get());
        final WebView web = (WebView) activity.findViewById(R.id.webView_notice_setting);
        assertEquals("http://localhost:18765/notice/notify_setting.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // the page's link to the session page, without a token: the app asks the server and reloads with it
        client.onPageStarted(web, SESSION_PAGE, null);
        waitFor("reload with token", () -> shadowOf(web).getLastLoadedUrl().startsWith(SESSION_PAGE + "?token="));
        String loaded = shadowOf(web).getLastLoadedUrl();
        JsonObject token = JsonParser.parseString(Uri.parse(loaded).getQueryParameter("token")).getAsJsonObject();
        assertEquals("OK", token.get("result_code").getAsString());
        assertFalse(token.getAsJsonObject("session").get("id").getAsString().isEmpty());
        assertEquals(1, server.requests().size());
        assertTrue(server.requests().get(0).startsWith("GET /api/sessionid"));

        // once it holds a token the page is left alone
        client.onPageStarted(web, loaded, null);
        idle();
        assertEquals(1, server.requests().size());

        // reached from the setup guide: "skip" goes home to the timeline
        shadowOf(activity).clickMenuItem(R.id.menu_skip);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeLineActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyAPageThatFailsShowsTheErrorPage() {
        NoticeSettingActivity_ activity = start(NoticeSettingActivity_.class, NoticeSettingActivity_.intent(app).get());
        WebView web = (WebView) activity.findViewById(R.id.webView_notice_setting);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // the page's icon can't be fetched: the page stays
        client.onReceivedError(web, request(false), error(WebViewClient.ERROR_CONNECT));
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());

        client.onReceivedError(web, request(true), error(WebViewClient.ERROR_CONNECT));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(app.getString(R.string.text_network_error)));
    }

    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(mainFrame ? SESSION_PAGE : "http://localhost:18765/favicon.ico"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error(final int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
    }
}
