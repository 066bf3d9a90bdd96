/*
 * Part of the in-memory stand-in for the SmartVM backend (see StubServer): every endpoint of the
 * app's rest/*Api under /api (JSON) and the web shop's login check under /ec (XML).
 * Application errors are HTTP 200 with a result_code the response model declares; a bad or missing
 * X-Sn-* signature is refused with HTTP 401; a wrong HTTP method with 405; an unknown path with 404.
 */
package com.aldatix.smartvm.stub;

import com.aldatix.smartvm.stub.StubServer.Account;
import com.aldatix.smartvm.stub.StubServer.Confirmation;
import com.aldatix.smartvm.stub.StubServer.DeviceKey;
import com.aldatix.smartvm.stub.StubServer.Greeting;
import com.aldatix.smartvm.stub.StubServer.Message;
import com.aldatix.smartvm.stub.StubServer.WebUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

final class ApiEndpoints {

    private static final String OK = "OK";
    private static final String ERR_UNKNOWN = "ERR_UNKNOWN";
    private static final String WARN_INPUT_PARAM = "WARN_INPUT_PARAM";
    private static final String WARN_TEST_IN_USE = "WARN_TEST_IN_USE";
    private static final String INFO_TEST_EXPIRED = "INFO_TEST_EXPIRED";
    private static final String WARN_NO_MESSAGE = "WARN_NO_MESSAGE";
    private static final String INFO_LICENCE_INVALID = "INFO_LICENCE_INVALID";
    private static final String INFO_LICENCE_TERMINATED = "INFO_LICENCE_TERMINATED";
    private static final String INFO_LOCKED_OUT = "INFO_LOCKED_OUT";
    private static final String INFO_INVALID_TOKEN = "INFO_INVALID_TOKEN";
    private static final String INFO_ALREADY_EXPIRED = "INFO_ALREADY_EXPIRED";
    private static final String WARN_NOT_IN_IDENTIFICATION = "WARN_NOT_IN_IDENTIFICATION";
    private static final String INFO_NOT_US_TELNUMBER = "INFO_NOT_US_TELNUMBER";

    private static final Pattern MAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern E164 = Pattern.compile("^\\+[1-9][0-9]{6,14}$");
    private static final Pattern US_NUMBER = Pattern.compile("^\\+1[0-9]{10}$");
    private static final Pattern SERIAL = Pattern.compile("^[0-9A-Za-z]{5}-[0-9A-Za-z]{16}$");
    private static final int MAX_GREETING_NAME = 64;
    private static final int MAX_CODE_FAILURES = 5;
    private static final long LOCKOUT_MILLIS = 30 * 60 * 1000L;

    private final StubServer server;
    private final HttpIo request;
    private int status = 200;
    private String refusal;

    ApiEndpoints(StubServer server, HttpIo request) {
        this.server = server;
        this.request = request;
    }

    void handle() throws IOException {
        if (request.rawPath.startsWith("/ec/")) {
            handleEc(request.rawPath.substring("/ec/".length()));
            return;
        }
        String name = request.rawPath.substring("/api/".length());
        JsonObject reply;
        synchronized (server.lock) {
            reply = route(name);
        }
        String line = request.method + " " + request.rawPath + " -> " + status;
        if (reply != null) {
            line += " " + reply.get("result_code").getAsString();
            server.log(line);
            request.send(200, "application/json; charset=UTF-8", reply.toString());
        } else {
            server.log(line + (refusal == null ? "" : " " + refusal));
            request.send(status, "text/plain; charset=UTF-8", refusal == null ? "" : refusal);
        }
    }

    /** The JSON reply, or null with {@link #status} set for an HTTP-level refusal. */
    private JsonObject route(String name) {
        switch (name) {
            case "login": return post() ? login() : null;
            case "playstoreactivation": return post() ? playStoreActivation() : null;
            case "serialactivation": return post() ? serialActivation() : null;
            case "trialactivation": return post() ? trialActivation() : null;
            case "identification": return post() ? identification() : null;
            case "identificationtoken": return post() ? identificationToken() : null;
            default:
                break;
        }
        boolean postEndpoint = name.equals("playstoreresume") || name.equals("numberregistration")
                || name.equals("numberregistrationtoken") || name.equals("registernewuser")
                || name.equals("registerexistinguser") || name.equals("notifymailsset")
                || name.equals("uploadgreeting") || name.equals("addressupload");
        if (!KNOWN.contains("," + name + ",")) {
            status = 404;
            refusal = "no such endpoint";
            return null;
        }
        if (postEndpoint ? !post() : !get()) {
            return null;
        }
        Account account = authenticate();
        if (account == null) {
            return null;
        }
        switch (name) {
            case "playstoreresume": return playStoreResume();
            case "licenseinfo": return licenseInfo(account);
            case "messagelist": return messageList(account);
            case "messageget": return messageGet(account);
            case "messageread": return messageMark(account, false);
            case "messagedelete": return messageMark(account, true);
            case "messagerecognize": return messageRecognize(account);
            case "asrlanguages": return asrLanguages(account);
            case "defaultlanguageset": return defaultLanguageSet(account);
            case "notifymailget": return notifyMailGet(account);
            case "notifymailsget": return notifyMailsGet(account);
            case "notifymailsset": return notifyMailsSet(account);
            case "greetings": return greetings(account);
            case "greeting": return greeting(account);
            case "deletegreeting": return deleteGreeting(account);
            case "greetingname": return greetingName(account);
            case "greetingselection": return greetingSelection(account);
            case "uploadgreeting": return uploadGreeting(account);
            case "registrationtoken": return registrationToken(account);
            case "sessionid": return sessionId();
            case "addressupload": return addressUpload(account);
            case "numberregistration": return numberRegistration(account);
            case "numberregistrationtoken": return numberRegistrationToken(account);
            case "registernewuser": return registerNewUser(account);
            case "registerexistinguser": return registerExistingUser(account);
            case "vianumberverification": return viaNumberVerification(account);
            default: throw new IllegalStateException(name);
        }
    }

    private static final String KNOWN = ",playstoreresume,licenseinfo,messagelist,messageget,messageread,"
            + "messagedelete,messagerecognize,asrlanguages,defaultlanguageset,notifymailget,notifymailsget,"
            + "notifymailsset,greetings,greeting,deletegreeting,greetingname,greetingselection,uploadgreeting,"
            + "registrationtoken,sessionid,addressupload,numberregistration,numberregistrationtoken,"
            + "registernewuser,registerexistinguser,vianumberverification,";

    private boolean post() {
        return method("POST");
    }

    private boolean get() {
        return method("GET");
    }

    private boolean method(String expected) {
        if (expected.equals(request.method)) {
            return true;
        }
        status = 405;
        refusal = "use " + expected;
        return false;
    }

    /** The account of a correctly signed request, else null (HTTP 401). */
    private Account authenticate() {
        DeviceKey key = server.deviceKeys.get(request.header("X-Sn-Accesskey"));
        String reason = Signature.check(request, key == null ? null : key.secret);
        if (reason != null) {
            status = 401;
            refusal = reason;
            return null;
        }
        return key.account;
    }

    // ------------------------------------------------------------------ replies

    private static JsonObject result(String code) {
        JsonObject json = new JsonObject();
        json.addProperty("result_code", code);
        return json;
    }

    private static boolean empty(String... values) {
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static Long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Test-mode gate: INFO_TEST_EXPIRED / WARN_TEST_IN_USE where the model declares them. */
    private static String testGate(Account account, boolean declaresExpired, boolean declaresInUse) {
        if (!account.trial) {
            return null;
        }
        if (account.testExpired && declaresExpired) {
            return INFO_TEST_EXPIRED;
        }
        return declaresInUse ? WARN_TEST_IN_USE : null;
    }

    /** Licence gate for the endpoints whose models declare INFO_LICENCE_INVALID (/ _TERMINATED). */
    private static String licenceGate(Account account, boolean declaresTerminated) {
        if (account.trial || StubServer.LICENCE_VALID.equals(account.licenceState)) {
            return null;
        }
        if (StubServer.LICENCE_TERMINATED.equals(account.licenceState) && declaresTerminated) {
            return INFO_LICENCE_TERMINATED;
        }
        return INFO_LICENCE_INVALID;
    }

    private String date(Date date) {
        return server.formatDate(date);
    }

    // ------------------------------------------------------------------ licence / login

    private JsonObject login() {
        String email = request.param("email");
        String password = request.param("password");
        String machineToken = request.param("machinetoken");
        String key = request.param("key");
        if (empty(email, password, machineToken, key, request.param("ostype"))) {
            return result(WARN_INPUT_PARAM);
        }
        WebUser user = userByEmail(email);
        if (user == null) {
            return result("INFO_INVALID_USER");
        }
        if (user.locked()) {
            return result("INFO_USER_LOCKED");
        }
        if (!user.password.equals(password)) {
            user.failures++;
            return result(user.locked() ? "INFO_USER_LOCKED" : "INFO_INVALID_USER");
        }
        user.failures = 0;
        Account account = user.account;
        if (account == null || StubServer.LICENCE_TERMINATED.equals(account.licenceState)) {
            return result("INFO_NOT_IN_USE");
        }
        JsonObject json = result(OK);
        json.addProperty("number", account.telNumber);
        json.addProperty("access_key", server.issueDeviceKey(account, key, machineToken));
        json.addProperty("license_str", account.licenseStr);
        json.addProperty("master_serial", account.masterSerial);
        json.addProperty("snid", user.snid);
        return json;
    }

    private WebUser userByEmail(String email) {
        for (WebUser user : server.users) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** Google Play receipts can't be verified here: always refused. */
    private JsonObject playStoreActivation() {
        if (empty(request.param("purchase_token"), request.param("package_name"),
                request.param("subscription_id"), request.param("machinetoken"), request.param("key"))) {
            return result(WARN_INPUT_PARAM);
        }
        return result("ERR_VERIFY_TOKEN");
    }

    /** Google Play receipts can't be verified here: always refused. */
    private JsonObject playStoreResume() {
        if (empty(request.param("purchase_token"), request.param("package_name"),
                request.param("subscription_id"))) {
            return result(WARN_INPUT_PARAM);
        }
        return result("WARN_VERIFY_RECEIPT");
    }

    /** The server issues no serials, so none is valid: always refused. */
    private JsonObject serialActivation() {
        String serial = request.param("serial");
        if (empty(serial, request.param("machinetoken"), request.param("key"), request.param("ostype"))
                || !SERIAL.matcher(serial).matches()) {
            return result(WARN_INPUT_PARAM);
        }
        return result("INFO_INVALID_SERIAL");
    }

    /** The caller number can't be confirmed here: always refused. */
    private JsonObject trialActivation() {
        String number = request.param("caller_number");
        if (empty(number, request.param("machinetoken"), request.param("key"), request.param("ostype"))) {
            return result(WARN_INPUT_PARAM);
        }
        for (Account account : server.accounts) {
            if (number.equals(account.telNumber)) {
                return result("INFO_NUMBER_IN_USE");
            }
        }
        return result("INFO_INVALID_CALLER_NUMBER");
    }

    private JsonObject licenseInfo(Account account) {
        String gate = testGate(account, true, false);
        if (gate != null) {
            return result(gate);
        }
        JsonObject json = result(OK);
        json.addProperty("licence_state", account.trial ? StubServer.LICENCE_VALID : account.licenceState);
        json.addProperty("license_str", account.licenseStr);
        json.addProperty("master_serial", account.masterSerial);
        if (account.terminatesAt != null) {
            json.addProperty("terminates_at", date(account.terminatesAt));
        }
        return json;
    }

    // ------------------------------------------------------------------ messages

    private JsonObject messageList(Account account) {
        String gate = testGate(account, true, false);
        if (gate != null) {
            return result(gate);
        }
        String lastTime = request.text("last_time");
        String lastId = request.text("last_id");
        Long limit = parseLong(request.text("limit"));
        if (limit == null || limit < 1 || limit > 100) {
            return result(WARN_INPUT_PARAM);
        }
        Date after = null;
        Long afterId = null;
        if (!lastTime.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat(
                    com.aldatix.smartvm.license.constant.AppConst.API_DATE_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                after = format.parse(lastTime);
            } catch (ParseException e) {
                return result(WARN_INPUT_PARAM);
            }
        }
        if (!lastId.isEmpty()) {
            afterId = parseLong(lastId);
            if (afterId == null) {
                return result(WARN_INPUT_PARAM);
            }
        }
        List<Message> all = server.messagesOf(account);
        JsonArray list = new JsonArray();
        long unread = 0;
        for (Message message : all) {
            if (!message.read) {
                unread++;
            }
            boolean older;
            if (after != null) {
                older = message.registrationTime.before(after) || (message.registrationTime.equals(after)
                        && afterId != null && message.id < afterId);
            } else {
                older = afterId == null || message.id < afterId;
            }
            if (older && list.size() < limit) {
                list.add(messageJson(message));
            }
        }
        JsonObject json = result(OK);
        json.addProperty("unread_count", unread);
        if (!all.isEmpty()) {
            json.addProperty("last_registered", date(all.get(0).registrationTime));
        }
        json.addProperty("count", all.size());
        json.add("message_list", list);
        return json;
    }

    private JsonObject messageJson(Message message) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.id);
        String text = message.texts.get(message.languageCode);
        json.addProperty("message", text == null ? "" : text);
        json.addProperty("read", message.read);
        json.addProperty("receive_time", date(message.receiveTime));
        json.addProperty("registration_time", date(message.registrationTime));
        json.addProperty("duration", message.duration);
        json.addProperty("voice_url", message.wav == null ? ""
                : server.audioUrl("/audio/voice/" + message.id + ".wav"));
        json.add("language", languageJson(message.languageCode));
        JsonObject from = new JsonObject();
        from.addProperty("address_id", "");
        from.addProperty("last_name", message.lastName);
        from.addProperty("first_name", message.firstName);
        from.addProperty("display_name", message.displayName);
        from.addProperty("nickname", "");
        from.addProperty("machinetoken", "");
        from.addProperty("number", message.callerNumber);
        from.addProperty("middle_name", "");
        from.addProperty("organization", "");
        json.add("from", from);
        return json;
    }

    private JsonObject languageJson(String code) {
        String[] names = server.asrLanguages.get(code);
        JsonObject name = new JsonObject();
        name.addProperty("ja", names == null ? code : names[0]);
        name.addProperty("en", names == null ? code : names[1]);
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.add("name", name);
        return json;
    }

    /** The caller's message by the messageid parameter, or null (code already chosen). */
    private Message ownMessage(Account account) {
        Long id = parseLong(request.text("messageid"));
        Message message = id == null ? null : server.messages.get(id);
        return message == null || message.account != account || message.deleted ? null : message;
    }

    private JsonObject messageGet(Account account) {
        String gate = testGate(account, true, false);
        if (gate == null) {
            gate = licenceGate(account, true);
        }
        if (gate != null) {
            return result(gate);
        }
        if (parseLong(request.text("messageid")) == null) {
            return result(WARN_INPUT_PARAM);
        }
        Message message = ownMessage(account);
        if (message == null) {
            return result(WARN_NO_MESSAGE);
        }
        JsonObject json = result(OK);
        json.add("message", messageJson(message));
        return json;
    }

    /** Marks the named message read, or deleted. */
    private JsonObject messageMark(Account account, boolean delete) {
        String gate = testGate(account, true, false);
        if (gate != null) {
            return result(gate);
        }
        if (parseLong(request.text("messageid")) == null) {
            return result(WARN_INPUT_PARAM);
        }
        Message message = ownMessage(account);
        if (message == null) {
            return result(WARN_NO_MESSAGE);
        }
        if (delete) {
            message.deleted = true;
        } else {
            message.read = true;
        }
        return result(OK);
    }

    /**
     * Queues the stored text's outcome for the asked language: the message then shows that text
     * ("OK"), or stays as it was when no text in that language is stored ("ERR_UNKNOWN").
     */
    private JsonObject messageRecognize(Account account) {
        String gate = testGate(account, false, true);
        if (gate == null) {
            gate = licenceGate(account, true);
        }
        if (gate != null) {
            return result(gate);
        }
        String code = request.text("language_code");
        String permanent = request.param("permanent");
        if (parseLong(request.text("messageid")) == null || code.isEmpty()
                || (permanent != null && !permanent.equals("true") && !permanent.equals("false"))) {
            return result(WARN_INPUT_PARAM);
        }
        if (!server.asrLanguages.containsKey(code)) {
            return result("WARN_INVALID_LANGUAGE_CODE");
        }
        Message message = ownMessage(account);
        if (message == null) {
            return result(WARN_NO_MESSAGE);
        }
        if (SqsQueues.pending(account.recognitions.get(message.id))) {
            return result("INFO_RECOGINITION_IN_PROCESS");
        }
        if ("true".equals(permanent)) {
            account.defaultLanguage = code;
        }
        String outcome = "ERR_UNKNOWN";
        if (message.texts.containsKey(code)) {
            message.languageCode = code;
            outcome = OK;
        }
        JsonObject body = new JsonObject();
        body.addProperty("result", outcome);
        body.addProperty("messageid", message.id);
        body.addProperty("language_code", code);
        SqsQueues.Queue queue = server.sqs.create("recognize", body.toString());
        account.queues.add(queue);
        account.recognitions.put(message.id, queue);
        JsonObject json = result(OK);
        json.addProperty("messageid", message.id);
        json.add("queue", queueJson(queue));
        return json;
    }

    private JsonObject queueJson(SqsQueues.Queue queue) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("access_key_id", queue.accessKeyId);
        credentials.addProperty("secret_access_key", queue.secretAccessKey);
        credentials.addProperty("session_token", queue.sessionToken);
        JsonObject json = new JsonObject();
        json.addProperty("url", server.queueUrl(queue));
        json.add("credentials", credentials);
        return json;
    }

    // ------------------------------------------------------------------ languages, mails, push, addresses

    private JsonObject asrLanguages(Account account) {
        String gate = testGate(account, false, true);
        if (gate != null) {
            return result(gate);
        }
        JsonArray languages = new JsonArray();
        for (String code : server.asrLanguages.keySet()) {
            languages.add(languageJson(code));
        }
        JsonObject json = result(OK);
        json.addProperty("default_language", account.defaultLanguage);
        json.add("languages", languages);
        return json;
    }

    private JsonObject defaultLanguageSet(Account account) {
        String gate = testGate(account, false, true);
        if (gate != null) {
            return result(gate);
        }
        String code = request.text("default_language");
        if (code.isEmpty()) {
            return result(WARN_INPUT_PARAM);
        }
        if (!server.asrLanguages.containsKey(code)) {
            return result("INVALID_LANGUAGE_CODE");
        }
        account.defaultLanguage = code;
        JsonObject json = result(OK);
        json.addProperty("default_language", code);
        return json;
    }

    private JsonObject notifyMailGet(Account account) {
        String gate = testGate(account, false, true);
        if (gate != null) {
            return result(gate);
        }
        JsonObject json = result(OK);
        json.addProperty("mail", account.notifyMails.isEmpty() ? "" : account.notifyMails.get(0));
        json.addProperty("enabled", account.notifyEnabled);
        return json;
    }

    private JsonObject notifyMailsGet(Account account) {
        String gate = testGate(account, false, true);
        if (gate != null) {
            return result(gate);
        }
        JsonObject json = result(OK);
        json.add("mails", mailsJson(account));
        json.addProperty("enabled", account.notifyEnabled);
        return json;
    }

    private static JsonArray mailsJson(Account account) {
        JsonArray mails = new JsonArray();
        for (String mail : account.notifyMails) {
            mails.add(mail);
        }
        return mails;
    }

    /** mails = {"mails":[...]} (the JSON MailSettingsFragment builds), enabled = true|false. */
    private JsonObject notifyMailsSet(Account account) {
        String gate = testGate(account, false, true);
        if (gate != null) {
            return result(gate);
        }
        String enabled = request.text("enabled");
        if (!enabled.equals("true") && !enabled.equals("false")) {
            return result(WARN_INPUT_PARAM);
        }
        java.util.List<String> mails = new java.util.ArrayList<>();
        try {
            JsonElement list = JsonParser.parseString(request.text("mails")).getAsJsonObject().get("mails");
            for (JsonElement mail : list.getAsJsonArray()) {
                String value = mail.getAsString().trim();
                if (!MAIL.matcher(value).matches() || mails.contains(value)) {
                    return result(WARN_INPUT_PARAM);
                }
                mails.add(value);
            }
        } catch (RuntimeException e) {
            return result(WARN_INPUT_PARAM);
        }
        account.notifyMails.clear();
        account.notifyMails.addAll(mails);
        account.notifyEnabled = Boolean.parseBoolean(enabled);
        JsonObject json = result(OK);
        json.add("mails", mailsJson(account));
        return json;
    }

    private JsonObject registrationToken(Account account) {
        String gate = testGate(account, true, false);
        if (gate != null) {
            return result(gate);
        }
        String token = request.text("reg_token");
        if (token.isEmpty()) {
            return result(WARN_INPUT_PARAM);
        }
        account.pushTokens.remove(token);
        account.pushTokens.add(token);
        return result(OK);
    }

    private JsonObject sessionId() {
        JsonObject session = new JsonObject();
        session.addProperty("id", StubServer.randomToken(32));
        session.addProperty("name", "SMARTVMSESSID");
        JsonObject cookie = new JsonObject();
        cookie.addProperty("secure", false);
        cookie.addProperty("maxage", 3600);
        JsonObject json = result(OK);
        json.add("session", session);
        json.add("cookie", cookie);
        return json;
    }

    private JsonObject addressUpload(Account account) {
        String gate = testGate(account, false, true);
        if (gate != null) {
            return result(gate);
        }
        byte[] file = request.parts.get("file");
        if (file == null || file.length == 0) {
            return result(WARN_INPUT_PARAM);
        }
        account.addressUploads.add(file);
        return result(OK);
    }

    // ------------------------------------------------------------------ greetings

    private JsonObject greetings(Account account) {
        String gate = licenceGate(account, false);
        if (gate != null) {
            return result(gate);
        }
        JsonObject selected = new JsonObject();
        selected.addProperty("id", String.valueOf(account.selectedId));
        selected.addProperty("type", account.selectedType);
        JsonObject greeting = new JsonObject();
        greeting.add("standard", fixedGreetingJson(StubServer.STANDARD_GREETING_ID, "標準メッセージ", "Standard"));
        greeting.add("beep", fixedGreetingJson(StubServer.BEEP_GREETING_ID, "発信音のみ", "Beep only"));
        JsonArray customs = new JsonArray();
        for (Greeting custom : account.customGreetings) {
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(custom.id));
            item.addProperty("name", custom.name);
            item.addProperty("url", greetingUrl(account, custom.id));
            customs.add(item);
        }
        JsonObject custom = new JsonObject();
        custom.add("greetings", customs);
        custom.addProperty("addable", account.customGreetings.size() < StubServer.MAX_CUSTOM_GREETINGS);
        greeting.add("custom", custom);
        JsonObject json = result(OK);
        json.add("selected", selected);
        json.add("greeting", greeting);
        return json;
    }

    private JsonObject fixedGreetingJson(long id, String ja, String en) {
        JsonObject name = new JsonObject();
        name.addProperty("ja", ja);
        name.addProperty("en", en);
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(id));
        json.add("name", name);
        json.addProperty("url", server.audioUrl("/audio/greeting/" + id + ".wav"));
        return json;
    }

    private String greetingUrl(Account account, long id) {
        if (id == StubServer.STANDARD_GREETING_ID || id == StubServer.BEEP_GREETING_ID) {
            return server.audioUrl("/audio/greeting/" + id + ".wav");
        }
        return server.audioUrl("/audio/greeting/" + account.id + "/" + id + ".wav");
    }

    private boolean greetingExists(Account account, long id) {
        return id == StubServer.STANDARD_GREETING_ID || id == StubServer.BEEP_GREETING_ID
                || server.customGreeting(account, id) != null;
    }

    private JsonObject greeting(Account account) {
        String gate = licenceGate(account, false);
        if (gate != null) {
            return result(gate);
        }
        Long id = parseLong(request.text("id"));
        if (id == null) {
            return result(WARN_INPUT_PARAM);
        }
        if (!greetingExists(account, id)) {
            return result(WARN_NO_MESSAGE);
        }
        JsonObject greeting = new JsonObject();
        greeting.addProperty("id", String.valueOf(id));
        greeting.addProperty("url", greetingUrl(account, id));
        JsonObject json = result(OK);
        json.add("greeting", greeting);
        return json;
    }

    private JsonObject deleteGreeting(Account account) {
        String gate = licenceGate(account, false);
        if (gate != null) {
            return result(gate);
        }
        Long id = parseLong(request.text("id"));
        if (id == null || id == StubServer.STANDARD_GREETING_ID || id == StubServer.BEEP_GREETING_ID) {
            return result(WARN_INPUT_PARAM);
        }
        Greeting custom = server.customGreeting(account, id);
        if (custom == null) {
            return result(WARN_NO_MESSAGE);
        }
        account.customGreetings.remove(custom);
        if (StubServer.GREETING_CUSTOM.equals(account.selectedType) && account.selectedId == id) {
            account.selectedType = StubServer.GREETING_STANDARD;
            account.selectedId = StubServer.STANDARD_GREETING_ID;
        }
        JsonObject greeting = new JsonObject();
        greeting.addProperty("id", String.valueOf(custom.id));
        greeting.addProperty("name", custom.name);
        JsonObject json = result(OK);
        json.add("greeting", greeting);
        return json;
    }

    private JsonObject greetingName(Account account) {
        String gate = licenceGate(account, false);
        if (gate != null) {
            return result(gate);
        }
        Long id = parseLong(request.text("id"));
        String name = request.text("name").trim();
        if (id == null || name.isEmpty()
                || id == StubServer.STANDARD_GREETING_ID || id == StubServer.BEEP_GREETING_ID) {
            return result(WARN_INPUT_PARAM);
        }
        if (name.codePointCount(0, name.length()) > MAX_GREETING_NAME) {
            return result("INFO_LIMIT_NAME_LENGTH");
        }
        Greeting custom = server.customGreeting(account, id);
        if (custom == null) {
            return result(WARN_NO_MESSAGE);
        }
        custom.name = name;
        JsonObject greeting = new JsonObject();
        greeting.addProperty("id", String.valueOf(custom.id));
        greeting.addProperty("name", custom.name);
        JsonObject json = result(OK);
        json.add("greeting", greeting);
        return json;
    }

    private JsonObject greetingSelection(Account account) {
        String gate = licenceGate(account, false);
        if (gate != null) {
            return result(gate);
        }
        String type = request.text("type");
        Long id = parseLong(request.text("id"));
        if (id == null || !(type.equals(StubServer.GREETING_STANDARD) || type.equals(StubServer.GREETING_BEEP)
                || type.equals(StubServer.GREETING_CUSTOM))) {
            return result(WARN_INPUT_PARAM);
        }
        boolean matches = type.equals(StubServer.GREETING_STANDARD) ? id == StubServer.STANDARD_GREETING_ID
                : type.equals(StubServer.GREETING_BEEP) ? id == StubServer.BEEP_GREETING_ID
                : server.customGreeting(account, id) != null;
        if (!matches) {
            return result(WARN_NO_MESSAGE);
        }
        account.selectedType = type;
        account.selectedId = id;
        JsonObject selected = new JsonObject();
        selected.addProperty("id", String.valueOf(id));
        selected.addProperty("type", type);
        JsonObject json = result(OK);
        json.add("selected", selected);
        return json;
    }

    private JsonObject uploadGreeting(Account account) {
        String gate = licenceGate(account, false);
        if (gate != null) {
            return result(gate);
        }
        byte[] file = request.parts.get("file");
        if (!StubServer.isWav(file)) {
            return result(WARN_INPUT_PARAM);
        }
        if (account.customGreetings.size() >= StubServer.MAX_CUSTOM_GREETINGS) {
            return result("WARN_NOT_ADDABLE");
        }
        Greeting custom = new Greeting(++server.nextId, "Custom " + (account.customGreetings.size() + 1), file);
        account.customGreetings.add(custom);
        JsonObject greeting = new JsonObject();
        greeting.addProperty("id", String.valueOf(custom.id));
        greeting.addProperty("name", custom.name);
        JsonObject json = result(OK);
        json.add("greeting", greeting);
        return json;
    }

    // ------------------------------------------------------------------ US identification / numbers

    private Long lockedUntil(String tel) {
        Long until = server.lockouts.get(tel);
        if (until != null && until <= System.currentTimeMillis()) {
            server.lockouts.remove(tel);
            return null;
        }
        return until;
    }

    private JsonObject lockedOut(String tel) {
        JsonObject json = result(INFO_LOCKED_OUT);
        json.addProperty("unlocks_at", date(new Date(server.lockouts.get(tel))));
        return json;
    }

    private void sendCode(Confirmation confirmation, int channel) {
        server.lastCodes.put(confirmation.telNumber, confirmation.code);
        server.lastCodeChannels.put(confirmation.telNumber, channel);
    }

    /** Checks {@code token} against a pending code; null when it matches. */
    private JsonObject checkCode(Confirmation pending, String token) {
        if (pending == null) {
            return result(WARN_NOT_IN_IDENTIFICATION);
        }
        if (lockedUntil(pending.telNumber) != null) {
            return lockedOut(pending.telNumber);
        }
        if (pending.expiresAt <= System.currentTimeMillis()) {
            return result(INFO_ALREADY_EXPIRED);
        }
        if (!pending.code.equals(token)) {
            if (++pending.failures >= MAX_CODE_FAILURES) {
                server.lockouts.put(pending.telNumber, System.currentTimeMillis() + LOCKOUT_MILLIS);
                return lockedOut(pending.telNumber);
            }
            return result(INFO_INVALID_TOKEN);
        }
        return null;
    }

    private Account ownerOfNumber(String tel) {
        for (Account account : server.accounts) {
            if (account.registeredNumbers.contains(tel)) {
                return account;
            }
        }
        return null;
    }

    /** Sends a code (SMS = 0 / voice call = 1) to a registered US number to identify this device. */
    private JsonObject identification() {
        String tel = request.param("tel_number");
        String guide = request.param("parallel_notification_guide");
        String machineToken = request.param("machinetoken");
        if (empty(tel, guide, machineToken) || !(guide.equals("0") || guide.equals("1"))) {
            return result(WARN_INPUT_PARAM);
        }
        if (!US_NUMBER.matcher(tel).matches()) {
            return result(INFO_NOT_US_TELNUMBER);
        }
        if (lockedUntil(tel) != null) {
            return lockedOut(tel);
        }
        if (ownerOfNumber(tel) == null) {
            return result("INFO_NOT_REGISTERED");
        }
        Confirmation confirmation = new Confirmation(tel, machineToken);
        server.identifications.put(machineToken, confirmation);
        sendCode(confirmation, Integer.parseInt(guide));
        return result(OK);
    }

    /**
     * The device proves the code: it gets a device key (signed with the secret it sends as key) on the
     * number's account. Signed like every auth call, but with the sent key while it has no access key yet.
     */
    private JsonObject identificationToken() {
        String token = request.param("token");
        String machineToken = request.param("machinetoken");
        String key = request.param("key");
        String accessKey = request.header("X-Sn-Accesskey");
        DeviceKey known = accessKey == null ? null : server.deviceKeys.get(accessKey);
        String secret = known != null ? known.secret : ("".equals(accessKey) ? key : null);
        String reason = Signature.check(request, secret);
        if (reason != null) {
            status = 401;
            refusal = reason;
            return null;
        }
        if (empty(token, machineToken, key, request.param("ostype"))) {
            return result(WARN_INPUT_PARAM);
        }
        Confirmation pending = server.identifications.get(machineToken);
        JsonObject refused = checkCode(pending, token);
        if (refused != null) {
            return refused;
        }
        server.identifications.remove(machineToken);
        Account account = ownerOfNumber(pending.telNumber);
        if (account == null) {
            return result(ERR_UNKNOWN);
        }
        JsonObject json = result(OK);
        json.addProperty("identified_number", pending.telNumber);
        json.addProperty("number", account.telNumber);
        json.addProperty("access_key", server.issueDeviceKey(account, key, machineToken));
        json.addProperty("license_str", account.licenseStr);
        json.addProperty("master_serial", account.masterSerial);
        return json;
    }

    private JsonObject numberRegistration(Account account) {
        String tel = request.param("tel_number");
        String guide = request.param("parallel_notification_guide");
        if (empty(tel, guide, request.param("device_name")) || !(guide.equals("0") || guide.equals("1"))) {
            return result(WARN_INPUT_PARAM);
        }
        if (!US_NUMBER.matcher(tel).matches()) {
            return result(INFO_NOT_US_TELNUMBER);
        }
        if (lockedUntil(tel) != null) {
            return lockedOut(tel);
        }
        if (ownerOfNumber(tel) != null) {
            return result("INFO_ALREADY_REGISTERED");
        }
        account.numberRegistration = new Confirmation(tel, "");
        sendCode(account.numberRegistration, Integer.parseInt(guide));
        return result(OK);
    }

    private JsonObject numberRegistrationToken(Account account) {
        String token = request.param("token");
        if (empty(token)) {
            return result(WARN_INPUT_PARAM);
        }
        Confirmation pending = account.numberRegistration;
        JsonObject refused = checkCode(pending, token);
        if (refused != null) {
            return refused;
        }
        account.numberRegistration = null;
        if (!account.registeredNumbers.contains(pending.telNumber)) {
            account.registeredNumbers.add(pending.telNumber);
        }
        JsonObject json = result(OK);
        json.addProperty("number", pending.telNumber);
        return json;
    }

    /** Queues the server's record of the forwarding check of the (first) registered number. */
    private JsonObject viaNumberVerification(Account account) {
        String tel = request.text("tel_number");
        if (!tel.isEmpty() && !E164.matcher(tel).matches()) {
            return result(WARN_INPUT_PARAM);
        }
        if (account.registeredNumbers.isEmpty()) {
            return result("WARN_NO_VIANUMBER");
        }
        if (tel.isEmpty()) {
            tel = account.registeredNumbers.get(0);
        }
        if (!US_NUMBER.matcher(tel).matches()) {
            return result(INFO_NOT_US_TELNUMBER);
        }
        if (!account.registeredNumbers.contains(tel)) {
            return result("WARN_NOT_REGISTERED");
        }
        if (SqsQueues.pending(account.viaNumberQueue)) {
            return result("WARN_VERIFICATION_IN_PROGRESS");
        }
        String record = account.forwardingChecks.get(tel);
        JsonObject body = new JsonObject();
        body.addProperty("telNumber", tel);
        body.addProperty("result", record == null ? ERR_UNKNOWN : record);
        account.viaNumberQueue = server.sqs.create("vianumber", body.toString());
        account.queues.add(account.viaNumberQueue);
        JsonObject json = result(OK);
        json.addProperty("tel_number", tel);
        json.add("queue", queueJson(account.viaNumberQueue));
        return json;
    }

    // ------------------------------------------------------------------ web users

    private JsonObject registerNewUser(Account account) {
        String gate = testGate(account, false, true);
        if (gate != null) {
            return result(gate);
        }
        String email = request.param("email");
        String password = request.param("password");
        if (empty(email, password)) {
            return result(WARN_INPUT_PARAM);
        }
        if (!MAIL.matcher(email).matches() || password.length() < 6 || password.length() > 16) {
            return result("INFO_INVALID_PARAM");
        }
        if (account.user != null) {
            return result("WARN_USER_REGISTERED");
        }
        if (userByEmail(email) != null) {
            return result("INFO_USER_EXISTS");
        }
        JsonObject json = result(OK);
        json.addProperty("snid", account.user(email, password));
        return json;
    }

    private JsonObject registerExistingUser(Account account) {
        String gate = testGate(account, false, true);
        if (gate != null) {
            return result(gate);
        }
        String email = request.param("email");
        String password = request.param("password");
        if (empty(email, password)) {
            return result(WARN_INPUT_PARAM);
        }
        WebUser user = userByEmail(email);
        if (user == null) {
            return result("INFO_INVALID_USER");
        }
        if (user.locked()) {
            return result("INFO_USER_LOCKED");
        }
        if (!user.password.equals(password)) {
            user.failures++;
            return result(user.locked() ? "INFO_USER_LOCKED" : "INFO_INVALID_USER");
        }
        user.failures = 0;
        if (user.account != null && user.account != account) {
            return result("INFO_ALREADY_IN_USE");
        }
        if (account.user != null && account.user != user) {
            return result("INFO_OTHER_USER_IN_USE");
        }
        user.account = account;
        account.user = user;
        JsonObject json = result(OK);
        json.addProperty("snid", user.snid);
        return json;
    }

    // ------------------------------------------------------------------ /ec (XML)

    private void handleEc(String name) throws IOException {
        if (!name.equals("login_chk")) {
            server.log(request.method + " " + request.rawPath + " -> 404");
            request.send(404, "text/plain", "no such page");
            return;
        }
        String xml;
        synchronized (server.lock) {
            xml = loginCheck();
        }
        server.log(request.method + " " + request.rawPath + " -> 200");
        request.send(200, "text/xml; charset=UTF-8", xml);
    }

    /**
     * Web shop login by id (kbn 01): result 0 / error_code E000 on success, else result 1 / E001.
     * Every element but c_name is required by the app's strict model, so unknown values are "-".
     */
    private String loginCheck() {
        String snid = request.text("userid");
        String password = request.text("password");
        WebUser found = null;
        if ("01".equals(request.param("kbn"))) {
            for (WebUser user : server.users) {
                if (user.snid.equals(snid) && user.password.equals(password) && !user.locked()) {
                    found = user;
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><LoginStatusResponse>");
        element(xml, "certkey", found == null ? "-" : found.certKey);
        element(xml, "c_kbn", "0");
        element(xml, "email", found == null ? "-" : found.email);
        element(xml, "error_code", found == null ? "E001" : "E000");
        element(xml, "fname", found == null ? "-" : found.firstName);
        element(xml, "lname", found == null ? "-" : found.lastName);
        element(xml, "result", found == null ? "1" : "0");
        element(xml, "userid", snid.isEmpty() ? "-" : snid);
        return xml.append("</LoginStatusResponse>").toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(SqsQueues.escape(value))
                .append("</").append(name).append('>');
    }
}
