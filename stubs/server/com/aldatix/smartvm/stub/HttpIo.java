/*
 * Part of the in-memory stand-in for the SmartVM backend (see StubServer): request parsing
 * (query, form and multipart bodies) and response writing on the JDK's com.sun.net.httpserver.
 */
package com.aldatix.smartvm.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** One received request with its raw and decoded parameters. */
final class HttpIo {

    final HttpExchange exchange;
    final String method;
    /** Raw (still percent-encoded) path, e.g. {@code /api/messagelist}. */
    final String rawPath;
    /** Raw query or {@code null}. */
    final String rawQuery;
    final byte[] body;
    /** Decoded query parameters, then (for form posts) the form fields. */
    final Map<String, String> params = new LinkedHashMap<>();
    /** Multipart parts by name (content bytes), with their file names. */
    final Map<String, byte[]> parts = new LinkedHashMap<>();
    final Map<String, String> partFileNames = new LinkedHashMap<>();

    HttpIo(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase(Locale.US);
        this.rawPath = exchange.getRequestURI().getRawPath();
        this.rawQuery = exchange.getRequestURI().getRawQuery();
        this.body = readAll(exchange.getRequestBody());
        parseForm(rawQuery, params);
        String type = header("Content-Type");
        if (type != null) {
            String lower = type.toLowerCase(Locale.US);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(bodyString(), params);
            } else if (lower.startsWith("multipart/")) {
                parseMultipart(type);
            }
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String bodyString() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** A parameter, {@code null} when absent. */
    String param(String name) {
        return params.get(name);
    }

    /** A parameter, {@code ""} when absent. */
    String text(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(method)) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }
        exchange.close();
    }

    void send(int status, String contentType, String text) throws IOException {
        send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String piece : encoded.split("&")) {
            if (piece.isEmpty()) {
                continue;
            }
            int eq = piece.indexOf('=');
            String key = eq < 0 ? piece : piece.substring(0, eq);
            String value = eq < 0 ? "" : piece.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String attr : contentType.split(";")) {
            attr = attr.trim();
            if (attr.toLowerCase(Locale.US).startsWith("boundary=")) {
                boundary = attr.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipCrlf(start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the delimiter
            if (contentEnd < contentStart) {
                contentEnd = contentStart;
            }
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.US).startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                }
            }
            if (name != null) {
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                parts.put(name, content);
                partFileNames.put(name, fileName);
            }
            pos = next;
        }
    }

    private int skipCrlf(int index) {
        if (index + 1 < body.length && body[index] == '\r' && body[index + 1] == '\n') {
            return index + 2;
        }
        return index;
    }

    private static String attribute(String line, String name) {
        for (String attr : line.split(";")) {
            attr = attr.trim();
            if (attr.startsWith(name + "=")) {
                return attr.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
