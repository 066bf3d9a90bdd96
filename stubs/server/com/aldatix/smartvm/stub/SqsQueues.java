/*
 * Part of the in-memory stand-in for the SmartVM backend (see StubServer): the Amazon SQS queues
 * the backend hands out in /messagerecognize and /vianumberverification responses, speaking the
 * SQS Query API (2012-11-05) the app's AWS SDK 2.2.13 client uses (util/SqsReceiveMessageUtil):
 * ReceiveMessage (long poll, bounded by WaitTimeSeconds, at most 20 s) and DeleteMessage.
 * Every queue has its own temporary credentials; a request signed for other credentials is refused.
 */
package com.aldatix.smartvm.stub;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class SqsQueues {

    /** SQS's own maximum long-poll wait. */
    static final int MAX_WAIT_SECONDS = 20;
    /** How long a received, undeleted message stays invisible. */
    static final long VISIBILITY_MILLIS = 30_000L;

    /** One queue and its temporary credentials. */
    static final class Queue {
        final String name;
        final String accessKeyId = "ASIA" + StubServer.randomToken(16).toUpperCase();
        final String secretAccessKey = StubServer.randomToken(40);
        final String sessionToken = StubServer.randomToken(64);
        final List<Entry> entries = new ArrayList<>();
        final List<String> deletedBodies = new ArrayList<>();

        Queue(String name) {
            this.name = name;
        }
    }

    /** One message in a queue. */
    static final class Entry {
        final String messageId = UUID.randomUUID().toString();
        final String body;
        String receiptHandle;
        long invisibleUntil;

        Entry(String body) {
            this.body = body;
        }
    }

    private final Object lock;
    private final Map<String, Queue> queues = new LinkedHashMap<>();
    private int counter;

    SqsQueues(Object lock) {
        this.lock = lock;
    }

    /** Creates a queue holding {@code body}; call with the server lock held. */
    Queue create(String prefix, String body) {
        Queue queue = new Queue(prefix + "-" + (++counter));
        queue.entries.add(new Entry(body));
        queues.put(queue.name, queue);
        lock.notifyAll();
        return queue;
    }

    Queue byName(String name) {
        return queues.get(name);
    }

    void clear() {
        queues.clear();
        counter = 0;
    }

    /** Whether the queue still holds a message not yet deleted. */
    static boolean pending(Queue queue) {
        return queue != null && !queue.entries.isEmpty();
    }

    /** Handles a Query API call on {@code /sqs/<name>}. */
    void handle(HttpIo request, String name) throws IOException, InterruptedException {
        String action = request.text("Action");
        String xml;
        synchronized (lock) {
            Queue queue = queues.get(name);
            if (queue == null) {
                sendError(request, 400, "AWS.SimpleQueueService.NonExistentQueue",
                        "The specified queue does not exist.");
                return;
            }
            if (!signedFor(request, queue)) {
                sendError(request, 403, "InvalidClientTokenId",
                        "The security token included in the request is invalid.");
                return;
            }
            if ("ReceiveMessage".equals(action)) {
                xml = receive(request, queue);
            } else if ("DeleteMessage".equals(action)) {
                xml = delete(request, queue);
            } else {
                xml = null;
            }
        }
        if (xml == null) {
            sendError(request, 400, "InvalidAction", "The action " + action + " is not valid for this endpoint.");
        } else if (xml.startsWith("!")) {
            sendError(request, 400, "ReceiptHandleIsInvalid", xml.substring(1));
        } else {
            request.send(200, "text/xml", xml);
        }
    }

    /** The SDK signs with the queue's access key id (SigV4 Credential=, or AWSAccessKeyId=). */
    private static boolean signedFor(HttpIo request, Queue queue) {
        String authorization = request.header("Authorization");
        if (authorization != null && authorization.contains("Credential=" + queue.accessKeyId + "/")) {
            return true;
        }
        return queue.accessKeyId.equals(request.param("AWSAccessKeyId"));
    }

    private String receive(HttpIo request, Queue queue) throws InterruptedException {
        int wait = 0;
        try {
            wait = Integer.parseInt(request.text("WaitTimeSeconds"));
        } catch (NumberFormatException ignored) {
            // no long poll
        }
        long deadline = System.nanoTime() + Math.min(Math.max(wait, 0), MAX_WAIT_SECONDS) * 1_000_000_000L;
        Entry entry;
        while (true) {
            entry = visible(queue);
            long left = deadline - System.nanoTime();
            if (entry != null || left <= 0) {
                break;
            }
            lock.wait(Math.max(1, Math.min(left / 1_000_000L, 250)));
        }
        StringBuilder xml = new StringBuilder(
                "<ReceiveMessageResponse xmlns=\"http://queue.amazonaws.com/doc/2012-11-05/\">");
        if (entry == null) {
            xml.append("<ReceiveMessageResult/>");
        } else {
            entry.receiptHandle = StubServer.randomToken(48);
            entry.invisibleUntil = System.currentTimeMillis() + VISIBILITY_MILLIS;
            xml.append("<ReceiveMessageResult><Message>")
                    .append("<MessageId>").append(entry.messageId).append("</MessageId>")
                    .append("<ReceiptHandle>").append(entry.receiptHandle).append("</ReceiptHandle>")
                    .append("<MD5OfBody>").append(md5Hex(entry.body)).append("</MD5OfBody>")
                    .append("<Body>").append(escape(entry.body)).append("</Body>")
                    .append("</Message></ReceiveMessageResult>");
        }
        return xml.append(metadata()).append("</ReceiveMessageResponse>").toString();
    }

    private static Entry visible(Queue queue) {
        long now = System.currentTimeMillis();
        for (Entry entry : queue.entries) {
            if (entry.invisibleUntil <= now) {
                return entry;
            }
        }
        return null;
    }

    private String delete(HttpIo request, Queue queue) {
        String handle = request.text("ReceiptHandle");
        for (Iterator<Entry> it = queue.entries.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (handle.equals(entry.receiptHandle)) {
                it.remove();
                queue.deletedBodies.add(entry.body);
                lock.notifyAll();
                return "<DeleteMessageResponse xmlns=\"http://queue.amazonaws.com/doc/2012-11-05/\">"
                        + metadata() + "</DeleteMessageResponse>";
            }
        }
        return "!The input receipt handle \"" + escape(handle) + "\" is not a valid receipt handle.";
    }

    private static String metadata() {
        return "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata>";
    }

    private static void sendError(HttpIo request, int status, String code, String message) throws IOException {
        request.send(status, "text/xml", "<ErrorResponse><Error><Type>Sender</Type><Code>" + code
                + "</Code><Message>" + escape(message) + "</Message><Detail/></Error><RequestId>"
                + UUID.randomUUID() + "</RequestId></ErrorResponse>");
    }

    /** Lower-case hex MD5 of the UTF-8 body, as the SDK's MessageMD5ChecksumHandler computes it. */
    static String md5Hex(String body) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
