/*
 * StubServer: a small in-memory stand-in for the SmartVM backend (the app's own REST server, its
 * web shop's XML login check, the audio file store, the Amazon SQS queues it hands out and its web
 * pages), written for tests and local runs because the real servers can't be had here.
 * It runs in-process on the JDK's com.sun.net.httpserver at http://localhost:18765, the address
 * in src/main/res/raw/setting.properties:
 *   /api/...   every endpoint of rest/*Api (JSON, LOWER_CASE_WITH_UNDERSCORES keys, dates in
 *              AppConst.API_DATE_FORMAT); signed calls are checked like SmartVmAuthInterceptor signs them
 *              and refused with HTTP 401 when the X-Sn-* signature is wrong
 *   /ec/login_chk   the web shop's login check (XML, LoginCheckApi)
 *   /audio/...      message voice and greeting WAV files (URLs with Expires=, as the app checks)
 *   /sqs/<queue>    SQS ReceiveMessage / DeleteMessage
 *   /ping, /web/..., /notice/...   network check and the web pages the app opens
 * It never grants a licence by itself: /serialactivation, /trialactivation, /playstoreactivation and
 * /playstoreresume always refuse; only the seeding calls below create an account with a licence state.
 *
 * Usage (tests):
 *   StubServer server = StubServer.get();   // starts once per JVM (idempotent)
 *   server.reset();                         // forget every account, message, user, code, queue ...
 *   StubServer.Account a = server.addAccount("+819012345678");          // licence "valid"
 *       (or addAccount(tel, StubServer.LICENCE_INVALID / _TERMINATED, terminatesAt), addTrialAccount(tel))
 *   prefs.accesskey().put(a.accessKey); prefs.secretkey().put(a.secretKey);   // the device key the app holds
 *   a.user("me@example.com", "passw0rd");   // web user: /login, /ec/login_chk accept it (returns snid)
 *   a.licence(state, date); a.testExpired(); a.registeredNumber("+12025550123");
 *   a.forwardingCheck("+12025550123", "OK"); a.notifyMails(true, "x@example.com");
 *   StubServer.Message m = server.addMessage(a, "+81312345678", new Date(), "jpn-JPN", "こんにちは",
 *           StubServer.wav(3));             // wav null = call without message; m.text("eng-USA", "Hello"),
 *                                           // m.caller("Taro", "Yamada"), m.read(true)
 *   long g = server.addGreeting(a, "Office", StubServer.wav(2));    server.addWebUser(email, password);
 *   server.setUrlLifetimeSeconds(-1);       // audio URLs handed out from now on are already expired
 * Read-back: m.isRead(), m.isDeleted(), m.languageCode(), a.messages(), a.pushTokens(), a.addressUploads(),
 *   a.notifyMails(), a.notifyEnabled(), a.defaultLanguage(), a.selectedGreeting(), a.customGreetings(),
 *   a.registeredNumbers(), a.snid(), server.lastConfirmationCode(tel), server.lastConfirmationChannel(tel),
 *   server.pendingQueueUrls(), server.deletedQueueMessages(queueUrl), server.requests() ("GET /api/x -> 200 OK").
 * Start from a shell: java -cp <test classpath> com.aldatix.smartvm.stub.StubServer
 */
package com.aldatix.smartvm.stub;

import com.aldatix.smartvm.license.constant.AppConst;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Port of the URLs in res/raw/setting.properties. */
    public static final int PORT = 18765;
    public static final String BASE_URL = "http://localhost:" + PORT;

    /** Licence states of /licenseinfo (LicenseInfoResponseModel). */
    public static final String LICENCE_VALID = "valid";
    public static final String LICENCE_INVALID = "invalid";
    public static final String LICENCE_TERMINATED = "terminated";

    /** Greeting types (GreetingUtil). */
    public static final String GREETING_STANDARD = "standard";
    public static final String GREETING_BEEP = "beep";
    public static final String GREETING_CUSTOM = "custom";
    static final long STANDARD_GREETING_ID = 1;
    static final long BEEP_GREETING_ID = 2;
    /** Custom greetings an account may hold ("addable" while fewer). */
    public static final int MAX_CUSTOM_GREETINGS = 5;

    /** System property under which the running server leaves its stop hook (shared by class loaders). */
    private static final String STOP_HOOK = "smartvm.stubserver.stop";
    private static final long BIND_WAIT_MILLIS = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static StubServer instance;

    final Object lock = new Object();
    final SqsQueues sqs = new SqsQueues(lock);
    private final HttpServer http;
    private final ExecutorService executor;

    // ---- state (guarded by lock) ----
    final List<Account> accounts = new ArrayList<>();
    final Map<String, DeviceKey> deviceKeys = new HashMap<>();
    final List<WebUser> users = new ArrayList<>();
    final Map<Long, Message> messages = new LinkedHashMap<>();
    final Map<String, Confirmation> identifications = new HashMap<>();
    final Map<String, Long> lockouts = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Integer> lastCodeChannels = new HashMap<>();
    final List<String> requestLog = new ArrayList<>();
    final Map<String, String[]> asrLanguages = new LinkedHashMap<>();
    long nextId = 1000;
    long urlLifetimeSeconds = 3600;
    final String urlKey = randomToken(32);

    private StubServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        resetState();
    }

    /**
     * The running server, started on first use. A server left by another class loader in this JVM
     * (another Robolectric sandbox) is stopped first; while another process holds the port it waits.
     */
    public static synchronized StubServer get() {
        if (instance == null) {
            stopForeign();
            instance = start();
            final StubServer started = instance;
            System.getProperties().put(STOP_HOOK, (Runnable) () -> {
                synchronized (StubServer.class) {
                    started.stop();
                    if (instance == started) {
                        instance = null;
                    }
                }
            });
        }
        return instance;
    }

    private static void stopForeign() {
        Object hook = System.getProperties().get(STOP_HOOK);
        if (hook instanceof Runnable) {
            System.getProperties().remove(STOP_HOOK);
            ((Runnable) hook).run();
        }
    }

    private static StubServer start() {
        long deadline = System.currentTimeMillis() + BIND_WAIT_MILLIS;
        while (true) {
            try {
                HttpServer http = HttpServer.create(
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
                ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "smartvm-stub-server");
                    thread.setDaemon(true);
                    return thread;
                });
                StubServer server = new StubServer(http, executor);
                http.createContext("/", server::dispatch);
                http.setExecutor(executor);
                http.start();
                return server;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("port " + PORT + " stays in use", e);
                }
                System.err.println("StubServer: port " + PORT + " in use (another test run?), waiting");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(interrupted);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server until the process is killed (no accounts: seed them from a test). */
    public static void main(String[] args) throws InterruptedException {
        get();
        System.out.println("SmartVM stub server on " + BASE_URL);
        Thread.currentThread().join();
    }

    /** Forgets everything (accounts, messages, users, codes, queues, request log). */
    public void reset() {
        synchronized (lock) {
            resetState();
            lock.notifyAll();
        }
    }

    private void resetState() {
        accounts.clear();
        deviceKeys.clear();
        users.clear();
        messages.clear();
        identifications.clear();
        lockouts.clear();
        lastCodes.clear();
        lastCodeChannels.clear();
        requestLog.clear();
        sqs.clear();
        urlLifetimeSeconds = 3600;
        asrLanguages.clear();
        asrLanguages.put(AppConst.LANGUAGE_CODE_JA, new String[]{"日本語", "Japanese"});
        asrLanguages.put(AppConst.LANGUAGE_CODE_US, new String[]{"英語", "English"});
        asrLanguages.put("cmn-CHN", new String[]{"中国語", "Chinese"});
        asrLanguages.put("kor-KOR", new String[]{"韓国語", "Korean"});
    }

    // ------------------------------------------------------------------ seeding

    /** A paying account (licence "valid") whose service number is {@code telNumber}. */
    public Account addAccount(String telNumber) {
        return addAccount(telNumber, LICENCE_VALID, null);
    }

    /**
     * An account with the given licence state ({@link #LICENCE_VALID}, {@link #LICENCE_INVALID},
     * {@link #LICENCE_TERMINATED}) and end date (may be null), with one device key (accessKey/secretKey).
     */
    public Account addAccount(String telNumber, String licenceState, Date terminatesAt) {
        synchronized (lock) {
            Account account = new Account(this, telNumber, false);
            account.licenceState = licenceState;
            account.terminatesAt = terminatesAt;
            accounts.add(account);
            return account;
        }
    }

    /** A trial ("test mode") account, as a trial activation would have made it. */
    public Account addTrialAccount(String telNumber) {
        synchronized (lock) {
            Account account = new Account(this, telNumber, true);
            accounts.add(account);
            return account;
        }
    }

    /** A web shop user not linked to any account (for /registerexistinguser). */
    public void addWebUser(String email, String password) {
        synchronized (lock) {
            users.add(new WebUser(email, password));
        }
    }

    /**
     * A voice message left by {@code callerNumber}; its text in {@code languageCode} is what
     * recognition "found". {@code wav} may be null (a call without message: duration 0).
     */
    public Message addMessage(Account account, String callerNumber, Date receiveTime,
                              String languageCode, String text, byte[] wav) {
        synchronized (lock) {
            Message message = new Message(this, ++nextId, account, callerNumber, receiveTime, wav);
            message.languageCode = languageCode;
            if (text != null) {
                message.texts.put(languageCode, text);
            }
            messages.put(message.id, message);
            return message;
        }
    }

    /** A custom greeting of the account (as if uploaded); returns its id. */
    public long addGreeting(Account account, String name, byte[] wav) {
        synchronized (lock) {
            Greeting greeting = new Greeting(++nextId, name, wav);
            account.customGreetings.add(greeting);
            return greeting.id;
        }
    }

    /** Lifetime of the audio URLs handed out from now on (negative: already expired). */
    public void setUrlLifetimeSeconds(long seconds) {
        synchronized (lock) {
            urlLifetimeSeconds = seconds;
        }
    }

    // ------------------------------------------------------------------ read-back

    /** The last confirmation code "sent" (SMS or voice call) to {@code telNumber}, or null. */
    public String lastConfirmationCode(String telNumber) {
        synchronized (lock) {
            return lastCodes.get(telNumber);
        }
    }

    /** How that code was sent: 0 = SMS, 1 = voice call (parallel_notification_guide), or null. */
    public Integer lastConfirmationChannel(String telNumber) {
        synchronized (lock) {
            return lastCodeChannels.get(telNumber);
        }
    }

    public Message message(long id) {
        synchronized (lock) {
            return messages.get(id);
        }
    }

    /** "METHOD /path -> status result" of every request so far (newest last). */
    public List<String> requests() {
        synchronized (lock) {
            return new ArrayList<>(requestLog);
        }
    }

    /** Queue URLs handed out that still hold an undeleted message. */
    public List<String> pendingQueueUrls() {
        synchronized (lock) {
            List<String> urls = new ArrayList<>();
            for (Account account : accounts) {
                for (SqsQueues.Queue queue : account.queues) {
                    if (SqsQueues.pending(queue)) {
                        urls.add(queueUrl(queue));
                    }
                }
            }
            return urls;
        }
    }

    /** Bodies deleted (i.e. received and acknowledged) from the queue at {@code queueUrl}. */
    public List<String> deletedQueueMessages(String queueUrl) {
        synchronized (lock) {
            SqsQueues.Queue queue = sqs.byName(queueUrl.substring(queueUrl.lastIndexOf('/') + 1));
            return queue == null ? Collections.<String>emptyList() : new ArrayList<>(queue.deletedBodies);
        }
    }

    // ------------------------------------------------------------------ data

    /** A subscriber account: service number, licence, device keys and everything the app stores. */
    public static final class Account {
        private final StubServer server;
        final long id;
        /** The first device key: what the app must hold as prefs accesskey / secretkey. */
        public final String accessKey;
        public final String secretKey;
        public final String telNumber;
        public final String licenseStr;
        public final String masterSerial;
        final boolean trial;
        boolean testExpired;
        String licenceState;
        Date terminatesAt;
        WebUser user;
        String defaultLanguage;
        final List<String> notifyMails = new ArrayList<>();
        boolean notifyEnabled;
        final List<String> registeredNumbers = new ArrayList<>();
        final Map<String, String> forwardingChecks = new HashMap<>();
        Confirmation numberRegistration;
        final List<String> pushTokens = new ArrayList<>();
        final List<byte[]> addressUploads = new ArrayList<>();
        final List<Greeting> customGreetings = new ArrayList<>();
        String selectedType = GREETING_STANDARD;
        long selectedId = STANDARD_GREETING_ID;
        final List<SqsQueues.Queue> queues = new ArrayList<>();
        final Map<Long, SqsQueues.Queue> recognitions = new HashMap<>();
        SqsQueues.Queue viaNumberQueue;

        Account(StubServer server, String telNumber, boolean trial) {
            this.server = server;
            this.id = ++server.nextId;
            this.telNumber = telNumber;
            this.trial = trial;
            this.licenseStr = "SVM" + randomDigits(12);
            this.masterSerial = randomAlnum(5) + "-" + randomAlnum(16);
            this.defaultLanguage = telNumber != null && telNumber.startsWith("+1")
                    ? AppConst.LANGUAGE_CODE_US : AppConst.LANGUAGE_CODE_JA;
            this.licenceState = LICENCE_VALID;
            this.secretKey = randomPrintable(80);
            this.accessKey = server.issueDeviceKey(this, secretKey, "");
        }

        /** Links a web shop user (email, password) so /login and /ec/login_chk accept them; its snid. */
        public String user(String email, String password) {
            synchronized (server.lock) {
                WebUser webUser = new WebUser(email, password);
                webUser.account = this;
                server.users.add(webUser);
                user = webUser;
                return webUser.snid;
            }
        }

        /** The linked web user's name (first, last) as the shop returns it in /ec/login_chk. */
        public Account userName(String first, String last) {
            synchronized (server.lock) {
                user.firstName = first;
                user.lastName = last;
                return this;
            }
        }

        /** Trial accounts only: the test period is over (INFO_TEST_EXPIRED). */
        public Account testExpired() {
            synchronized (server.lock) {
                testExpired = true;
                return this;
            }
        }

        /** Changes the licence state the server holds (as the shop would after a payment event). */
        public Account licence(String state, Date terminates) {
            synchronized (server.lock) {
                licenceState = state;
                terminatesAt = terminates;
                return this;
            }
        }

        /** A user phone number confirmed for this account (US number registration). */
        public Account registeredNumber(String tel) {
            synchronized (server.lock) {
                if (!registeredNumbers.contains(tel)) {
                    registeredNumbers.add(tel);
                }
                return this;
            }
        }

        /** The server's record of the forwarding check of {@code tel} ("OK" or an error code). */
        public Account forwardingCheck(String tel, String result) {
            synchronized (server.lock) {
                forwardingChecks.put(tel, result);
                return this;
            }
        }

        public Account notifyMails(boolean enabled, String... mails) {
            synchronized (server.lock) {
                notifyEnabled = enabled;
                notifyMails.clear();
                Collections.addAll(notifyMails, mails);
                return this;
            }
        }

        public List<String> notifyMails() {
            synchronized (server.lock) {
                return new ArrayList<>(notifyMails);
            }
        }

        public boolean notifyEnabled() {
            synchronized (server.lock) {
                return notifyEnabled;
            }
        }

        public String defaultLanguage() {
            synchronized (server.lock) {
                return defaultLanguage;
            }
        }

        public List<String> registeredNumbers() {
            synchronized (server.lock) {
                return new ArrayList<>(registeredNumbers);
            }
        }

        /** Push registration tokens the app sent (/registrationtoken), oldest first. */
        public List<String> pushTokens() {
            synchronized (server.lock) {
                return new ArrayList<>(pushTokens);
            }
        }

        /** Address list files the app uploaded (/addressupload), oldest first. */
        public List<byte[]> addressUploads() {
            synchronized (server.lock) {
                return new ArrayList<>(addressUploads);
            }
        }

        /** The selected greeting as "type:id", e.g. "standard:1". */
        public String selectedGreeting() {
            synchronized (server.lock) {
                return selectedType + ":" + selectedId;
            }
        }

        /** Custom greetings as id -> name, in upload order. */
        public Map<Long, String> customGreetings() {
            synchronized (server.lock) {
                Map<Long, String> names = new LinkedHashMap<>();
                for (Greeting greeting : customGreetings) {
                    names.put(greeting.id, greeting.name);
                }
                return names;
            }
        }

        /** WAV bytes of a custom greeting, or null. */
        public byte[] greetingAudio(long greetingId) {
            synchronized (server.lock) {
                Greeting greeting = server.customGreeting(this, greetingId);
                return greeting == null ? null : greeting.wav;
            }
        }

        /** Messages not deleted, newest first. */
        public List<Message> messages() {
            synchronized (server.lock) {
                return server.messagesOf(this);
            }
        }

        /** The web user's snid, or null. */
        public String snid() {
            synchronized (server.lock) {
                return user == null ? null : user.snid;
            }
        }
    }

    /** A voice message: caller, times, per-language texts, WAV and read flag. */
    public static final class Message {
        private final StubServer server;
        public final long id;
        final Account account;
        final String callerNumber;
        String firstName = "";
        String lastName = "";
        String displayName;
        final Date receiveTime;
        final Date registrationTime = new Date();
        final byte[] wav;
        final int duration;
        final Map<String, String> texts = new LinkedHashMap<>();
        String languageCode;
        boolean read;
        boolean deleted;

        Message(StubServer server, long id, Account account, String callerNumber, Date receiveTime, byte[] wav) {
            this.server = server;
            this.id = id;
            this.account = account;
            this.callerNumber = callerNumber;
            this.displayName = callerNumber;
            this.receiveTime = receiveTime;
            this.wav = wav;
            this.duration = wavSeconds(wav);
        }

        /** The text recognition gives in another language. */
        public Message text(String languageCode, String text) {
            synchronized (server.lock) {
                texts.put(languageCode, text);
                return this;
            }
        }

        /** The caller's name as the server knows it (display name "first last"). */
        public Message caller(String first, String last) {
            synchronized (server.lock) {
                firstName = first;
                lastName = last;
                displayName = (first + " " + last).trim();
                return this;
            }
        }

        public Message read(boolean value) {
            synchronized (server.lock) {
                read = value;
                return this;
            }
        }

        public boolean isRead() {
            synchronized (server.lock) {
                return read;
            }
        }

        public boolean isDeleted() {
            synchronized (server.lock) {
                return deleted;
            }
        }

        /** Language of the text currently shown (changed by /messagerecognize). */
        public String languageCode() {
            synchronized (server.lock) {
                return languageCode;
            }
        }

        public int duration() {
            return duration;
        }
    }

    static final class Greeting {
        final long id;
        String name;
        final byte[] wav;

        Greeting(long id, String name, byte[] wav) {
            this.id = id;
            this.name = name;
            this.wav = wav;
        }
    }

    static final class WebUser {
        final String email;
        final String password;
        final String snid = "SN" + randomDigits(10);
        final String certKey = randomToken(32);
        /** Names the shop holds ("-" until set with {@link Account#userName}). */
        String firstName = "-";
        String lastName = "-";
        Account account;
        int failures;

        WebUser(String email, String password) {
            this.email = email;
            this.password = password;
        }

        boolean locked() {
            return failures >= 5;
        }
    }

    /** A pending confirmation code (identification or number registration). */
    static final class Confirmation {
        final String telNumber;
        final String code = randomDigits(6);
        final long expiresAt = System.currentTimeMillis() + 10 * 60 * 1000L;
        final String machineToken;
        int failures;

        Confirmation(String telNumber, String machineToken) {
            this.telNumber = telNumber;
            this.machineToken = machineToken;
        }
    }

    /** A device's access key and the secret it signs with. */
    static final class DeviceKey {
        final Account account;
        final String secret;
        final String machineToken;

        DeviceKey(Account account, String secret, String machineToken) {
            this.account = account;
            this.secret = secret;
            this.machineToken = machineToken;
        }
    }

    // ------------------------------------------------------------------ internals

    /** New access key for a device of the account; an older key of the same device is dropped. */
    String issueDeviceKey(Account account, String secret, String machineToken) {
        if (!machineToken.isEmpty()) {
            deviceKeys.values().removeIf(key -> key.account == account && machineToken.equals(key.machineToken));
        }
        String accessKey = "AK" + randomAlnum(18);
        deviceKeys.put(accessKey, new DeviceKey(account, secret, machineToken));
        return accessKey;
    }

    List<Message> messagesOf(Account account) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages.values()) {
            if (message.account == account && !message.deleted) {
                list.add(message);
            }
        }
        list.sort((a, b) -> {
            int byTime = b.registrationTime.compareTo(a.registrationTime);
            return byTime != 0 ? byTime : Long.compare(b.id, a.id);
        });
        return list;
    }

    Greeting customGreeting(Account account, long id) {
        for (Greeting greeting : account.customGreetings) {
            if (greeting.id == id) {
                return greeting;
            }
        }
        return null;
    }

    String queueUrl(SqsQueues.Queue queue) {
        return BASE_URL + "/sqs/" + queue.name;
    }

    /** A signed, expiring URL of an audio file under /audio (checked by WebPages). */
    String audioUrl(String path) {
        long expires = new Date().getTime() / 1000 + urlLifetimeSeconds;
        return BASE_URL + path + "?Expires=" + expires + "&Signature=" + audioSignature(path, expires);
    }

    String audioSignature(String path, long expires) {
        return Signature.hmac(urlKey, path + "\n" + expires).replaceAll("[^A-Za-z0-9]", "").substring(0, 32);
    }

    String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(AppConst.API_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            HttpIo request = new HttpIo(exchange);
            String path = request.rawPath;
            if (path.startsWith("/api/") || path.startsWith("/ec/")) {
                new ApiEndpoints(this, request).handle();
            } else if (path.startsWith("/sqs/")) {
                sqs.handle(request, path.substring("/sqs/".length()));
            } else {
                new WebPages(this, request).handle();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            exchange.close();
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // response already started
            }
            exchange.close();
        }
    }

    void log(String line) {
        synchronized (lock) {
            requestLog.add(line);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A WAV file (8 kHz, mono, 16 bit PCM, as the app records) holding a tone of {@code seconds}. */
    public static byte[] wav(int seconds) {
        int samples = 8000 * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + samples * 2);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, 8000);
        writeInt(out, 16000);
        writeShort(out, 2);
        writeShort(out, 16);
        writeAscii(out, "data");
        writeInt(out, samples * 2);
        for (int i = 0; i < samples; i++) {
            writeShort(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return out.toByteArray();
    }

    /** Whole seconds of PCM data in a WAV file (rounded up), 0 for null or not a WAV. */
    static int wavSeconds(byte[] wav) {
        if (!isWav(wav)) {
            return 0;
        }
        int byteRate = readInt(wav, 28);
        int pos = 12;
        while (pos + 8 <= wav.length) {
            String chunk = new String(wav, pos, 4, java.nio.charset.StandardCharsets.US_ASCII);
            int size = readInt(wav, pos + 4);
            if ("data".equals(chunk) && byteRate > 0) {
                long bytes = Math.min(size & 0xffffffffL, wav.length - pos - 8L);
                return (int) ((bytes + byteRate - 1) / byteRate);
            }
            pos += 8 + size;
        }
        return 0;
    }

    static boolean isWav(byte[] data) {
        return data != null && data.length >= 44 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F'
                && data[3] == 'F' && data[8] == 'W' && data[9] == 'A' && data[10] == 'V' && data[11] == 'E';
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        for (char c : text.toCharArray()) {
            out.write(c);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xffff);
        writeShort(out, (value >>> 16) & 0xffff);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }

    static String randomToken(int length) {
        return random("abcdefghijklmnopqrstuvwxyz0123456789", length);
    }

    static String randomDigits(int length) {
        return random("0123456789", length);
    }

    static String randomAlnum(int length) {
        return random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", length);
    }

    /** Printable ASCII like the app's SecretKeyUtil makes (space .. '~'). */
    static String randomPrintable(int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append((char) (32 + RANDOM.nextInt(95)));
        }
        return out.toString();
    }

    private static String random(String alphabet, int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return out.toString();
    }
}
