/*
 * Part of the in-memory stand-in for the SmartVM backend (see StubServer): the network check
 * (/ping), the audio store (/audio/voice/<message>.wav, /audio/greeting/...; signed URLs with
 * Expires= in epoch seconds, refused with 403 once expired or altered) and the web pages the app
 * opens in its WebViews (/web/..., /notice/...).
 */
package com.aldatix.smartvm.stub;

import com.aldatix.smartvm.stub.StubServer.Account;
import com.aldatix.smartvm.stub.StubServer.Greeting;
import com.aldatix.smartvm.stub.StubServer.Message;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WebPages {

    private static final Pattern VOICE = Pattern.compile("^/audio/voice/(\\d+)\\.wav$");
    private static final Pattern FIXED_GREETING = Pattern.compile("^/audio/greeting/(\\d+)\\.wav$");
    private static final Pattern CUSTOM_GREETING = Pattern.compile("^/audio/greeting/(\\d+)/(\\d+)\\.wav$");

    /** Audio of the standard greeting and of the beep (generated once). */
    private static final byte[] STANDARD_AUDIO = StubServer.wav(4);
    private static final byte[] BEEP_AUDIO = StubServer.wav(1);

    private final StubServer server;
    private final HttpIo request;

    WebPages(StubServer server, HttpIo request) {
        this.server = server;
        this.request = request;
    }

    void handle() throws IOException {
        String path = request.rawPath;
        if (path.equals("/ping")) {
            reply(200, "text/plain", "OK");
        } else if (path.startsWith("/audio/")) {
            audio(path);
        } else if (path.startsWith("/web/") || path.startsWith("/notice/")) {
            page(path);
        } else {
            reply(404, "text/plain", "not found");
        }
    }

    private void reply(int status, String type, String text) throws IOException {
        server.log(request.method + " " + request.rawPath + " -> " + status);
        request.send(status, type + "; charset=UTF-8", text);
    }

    private void audio(String path) throws IOException {
        long expires;
        try {
            expires = Long.parseLong(request.text("Expires"));
        } catch (NumberFormatException e) {
            reply(403, "text/plain", "missing Expires");
            return;
        }
        if (expires * 1000 <= new java.util.Date().getTime()
                || !server.audioSignature(path, expires).equals(request.text("Signature"))) {
            reply(403, "text/plain", "request has expired or is not signed");
            return;
        }
        byte[] wav = null;
        synchronized (server.lock) {
            Matcher voice = VOICE.matcher(path);
            Matcher fixed = FIXED_GREETING.matcher(path);
            Matcher custom = CUSTOM_GREETING.matcher(path);
            if (voice.matches()) {
                Message message = server.messages.get(Long.parseLong(voice.group(1)));
                wav = message == null || message.deleted ? null : message.wav;
            } else if (fixed.matches()) {
                long id = Long.parseLong(fixed.group(1));
                wav = id == StubServer.STANDARD_GREETING_ID ? STANDARD_AUDIO
                        : id == StubServer.BEEP_GREETING_ID ? BEEP_AUDIO : null;
            } else if (custom.matches()) {
                for (Account account : server.accounts) {
                    if (account.id == Long.parseLong(custom.group(1))) {
                        Greeting greeting = server.customGreeting(account, Long.parseLong(custom.group(2)));
                        wav = greeting == null ? null : greeting.wav;
                    }
                }
            }
        }
        if (wav == null) {
            reply(404, "text/plain", "no such audio");
            return;
        }
        server.log(request.method + " " + path + " -> 200");
        request.send(200, "audio/x-wav", wav);
    }

    /** A plain page per address; the setting guide and notice pages call the app's "Phone" JS interface. */
    private void page(String path) throws IOException {
        String body;
        if (path.startsWith("/web/setting_guide")) {
            body = "<h1>Call forwarding setup</h1>"
                    + "<p>Forward unanswered calls to the SmartVM number, then check it.</p>"
                    + "<p><a href=\"tel:*71\">Set forwarding</a></p>"
                    + "<p><button onclick=\"Phone.ReceivedStart()\">Check forwarding</button></p>"
                    + "<p id=\"done\" hidden><button onclick=\"Phone.GotoNextView()\">Next</button></p>"
                    + "<p><a href=\"smartvmclose://\">Close</a></p>"
                    + "<script>function SMART_onComplete(e){document.getElementById('done').hidden=false;}</script>";
        } else if (path.equals("/notice/notify_setting.html")) {
            body = "<h1>Notification settings</h1>"
                    + "<p><a href=\"/notice/notify_setting_session.html\">Sign in to change them</a></p>"
                    + "<p><a href=\"/notice/notify_setting_facebook.html\">Facebook</a></p>";
        } else if (path.startsWith("/notice/")) {
            body = "<h1>Notification settings</h1><p>" + SqsQueues.escape(path.substring(8)) + "</p>";
        } else {
            String name = path.substring("/web/".length());
            body = "<h1>SmartVM</h1><p>" + SqsQueues.escape(name.isEmpty() ? "index" : name) + "</p>"
                    + (request.rawQuery == null ? "" : "<p>" + SqsQueues.escape(request.rawQuery) + "</p>");
        }
        reply(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>SmartVM</title>"
                + "</head><body>" + body + "</body></html>");
    }
}
