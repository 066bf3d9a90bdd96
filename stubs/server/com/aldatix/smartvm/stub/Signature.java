/*
 * Part of the in-memory stand-in for the SmartVM backend (see StubServer): checks the X-Sn-*
 * request signature the app's rest/interceptor/SmartVmAuthInterceptor and util/AuthUtil make:
 *
 *   X-Sn-Authorization = Base64(HMAC-SHA512(secret (ASCII), METHOD\nPATH\nQUERY\nACCESSKEY\nDATE\n (UTF-8)))
 *
 * METHOD is "POST" or "GET" (anything not POST signs as GET); PATH is the encoded path from its
 * first "/api"; QUERY is the canonical form of the encoded query (GET) or of the raw body (POST;
 * "" for the multipart uploads addressupload / uploadgreeting); DATE is X-Sn-Date (yyyyMMddHHmmss, UTC).
 */
package com.aldatix.smartvm.stub;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Signature {

    /** Allowed distance between X-Sn-Date and the server clock. */
    static final long MAX_SKEW_MILLIS = 15 * 60 * 1000L;

    private static final String[] UNSIGNED_BODY_PATHS = {"addressupload", "uploadgreeting"};

    private Signature() {
    }

    /** The signed path: the encoded path cut at its first "/api" (whole path if absent). */
    static String signedPath(String rawPath) {
        int index = rawPath.indexOf("/api");
        return index == -1 ? rawPath : rawPath.substring(index);
    }

    /** The string the client signs for this request. */
    static String stringToSign(HttpIo request, String accessKey, String date) {
        String path = signedPath(request.rawPath);
        String method = "POST".equalsIgnoreCase(request.method) ? "POST" : "GET";
        String input;
        if ("POST".equals(method)) {
            input = "";
            boolean unsigned = false;
            for (String suffix : UNSIGNED_BODY_PATHS) {
                unsigned |= path.endsWith(suffix);
            }
            if (!unsigned) {
                input = request.bodyString();
            }
        } else {
            input = request.rawQuery;
        }
        return method + "\n" + path + "\n" + canonicalQuery(input) + "\n" + accessKey + "\n" + date + "\n";
    }

    /**
     * Canonical query: pieces split at "&" and "=", each side form-decoded and re-encoded
     * (space as %20, "~" kept), sorted by key; a piece without "=" (or bad escapes) makes it "".
     */
    static String canonicalQuery(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        try {
            Map<String, String> sorted = new TreeMap<>();
            for (String piece : input.split("&")) {
                String[] keyValue = piece.split("=", -1);
                sorted.put(encode(keyValue[0]), encode(keyValue[1]));
            }
            StringBuilder out = new StringBuilder();
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                if (out.length() > 0) {
                    out.append('&');
                }
                out.append(entry.getKey()).append('=').append(entry.getValue());
            }
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String encode(String value) throws Exception {
        String decoded = URLDecoder.decode(
                replaceIgnoreCase(replaceIgnoreCase(value, "%20", "+"), "~", "%7E"), "UTF-8");
        return replaceIgnoreCase(URLEncoder.encode(decoded, "UTF-8").replace("+", "%20"), "%7E", "~");
    }

    private static String replaceIgnoreCase(String value, String target, String replacement) {
        return Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE).matcher(value)
                .replaceAll(Matcher.quoteReplacement(replacement));
    }

    /** Base64(HMAC-SHA512), "" for an empty secret (as the client does). */
    static String hmac(String secret, String data) {
        if (secret == null || secret.isEmpty()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.US_ASCII), "HmacSHA512"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the request's X-Sn-* headers against {@code secret}.
     *
     * @return null when valid, else the reason it is refused
     */
    static String check(HttpIo request, String secret) {
        String accessKey = request.header("X-Sn-Accesskey");
        String date = request.header("X-Sn-Date");
        String signature = request.header("X-Sn-Authorization");
        if (accessKey == null || date == null || signature == null) {
            return "missing X-Sn-* headers";
        }
        if (secret == null || secret.isEmpty()) {
            return "unknown access key";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            Date signedAt = format.parse(date);
            if (Math.abs(new Date().getTime() - signedAt.getTime()) > MAX_SKEW_MILLIS) {
                return "X-Sn-Date out of range";
            }
        } catch (ParseException e) {
            return "bad X-Sn-Date";
        }
        String expected = hmac(secret, stringToSign(request, accessKey, date));
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
                signature.getBytes(StandardCharsets.US_ASCII))) {
            return "signature mismatch";
        }
        return null;
    }
}
