/*
 * Holds app-wide constants and has no behavior: country calling prefixes, placeholder caller
 * names, Intent extra keys for the service and timeline screens, broadcast action names, locales
 * with their country and language codes, the API date pattern, and an e-mail check pattern.
 */
package com.aldatix.smartvm.license.constant;

import com.aldatix.smartvm.license.R;

import java.util.Locale;

public class AppConst {

    //UniversalNumber
    public static final String UNIVERSAL_JP_NUMBER = "+81";
    public static final String UNIVERSAL_US_NUMBER = "+1";

    //Anonymous
    public static final String NUMBER_ANONYMOUS = "Anonymous";
    //Coin
    public static final String NUMBER_COIN = "Coin";

    /**
     * Keys for extras that carry queue credentials and queue or message data to and from the
     * service.
     */
    public static final String SERVICE_EXTRA_KEY_ACCESS_KEY = "accessKey";
    public static final String SERVICE_EXTRA_KEY_SECRET_KEY = "secretKey";
    public static final String SERVICE_EXTRA_KEY_SESSION_TOKEN = "sessionToken";
    public static final String SERVICE_EXTRA_KEY_QUEUE_URL = "queueUrl";
    public static final String SERVICE_EXTRA_KEY_MESSAGE_ID = "messageid";
    public static final String SERVICE_EXTRA_KEY_MESSAGE_BODY = "messageBody";

    public static final String SERVICE_EXTRA_KEY_MESSAGE_CACHE = "messageCache";
    public static final String SERVICE_EXTRA_KEY_MESSAGE_LANGUAGE_CODE = "messageLanguageCode";
    public static final String SERVICE_EXTRA_KEY_MESSAGE_LANGUAGE_NAME = "messageLanguageName";

    public static final String SERVICE_EXTRA_KEY_ERROR_KIND = "errorKind";
    public static final String SERVICE_EXTRA_KEY_ERROR_MESSAGE = "errorMessage";

    /**
     * Fixed item count of 30 for the message list API.
     */
    public static final int MESSAGE_LIST_API_ITEM_LIMIT = 30;

    public static final String BROADCAST_ACTION_AMAZON_SQS = "AMAZON_SQS_ACTION";
    public static final String BROADCAST_ACTION_AMAZON_SQS_VIA_NUMBER = "AMAZON_SQS_VIA_NUMBER_ACTION";

    public static final String ACTIVATION_OS_TYPE = "android";

    public static final String EXTRA_KEY_MESSAGE_ID = "message_id";
    public static final String EXTRA_KEY_MESSAGE_DATA_LIST = "messageDataList";
    public static final String EXTRA_KEY_MESSAGE = "message";
    public static final String TIMELINE_EXTRA_KEY_MESSAGE_ID = "timeLineMessageId";
    public static final String TIMELINE_EXTRA_KEY_MESSAGE_UPDATE = "timeLineMessageUpdate";
    public static final int TIMELINE_REQUEST_CODE = 570326;

    /**
     * SimpleDateFormat pattern. Both T and Z are quoted literals, so the Z is printed as text and
     * does not make the formatter use UTC; the formatter's time zone has to be set for the output
     * to be in UTC.
     */
    public static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    //ContactsのデフォルトIcon
    public static final int DEFAULT_CONTACTS_ICON = R.mipmap.unknown;

    public static final String DESTINATION_COUNTRY_US = "us";
    public static final String DESTINATION_COUNTRY_JA = "ja";

    /**
     * Locale.JAPANESE carries only a language, while Locale.US carries the language en and the
     * country US.
     */
    public static final Locale MULTI_JP_LOCALE = Locale.JAPANESE;
    public static final Locale MULTI_US_LOCALE = Locale.US;

    /**
     * Codes take the form three-letter language, hyphen, three-letter country, unlike the
     * two-letter DESTINATION_COUNTRY values.
     */
    public static final String LANGUAGE_CODE_JA = "jpn-JPN";
    public static final String LANGUAGE_CODE_US = "eng-USA";

    public static final String HASH_MAP_KEY_DISPLAY_NAME = "hashMapKeyDisplayName";
    public static final String HASH_MAP_KEY_VOICE_URL = "hashMapKeyVoiceUrl";
    public static final String HASH_MAP_KEY_RECEIVE_TIME = "hashMapKeyReceiveTime";
    public static final String HASH_MAP_KEY_MESSAGE_ID = "hashMapKeyMessageId";

    public static final String MAILCHECK_REGEX_PATTERN = "[\\w._%+|-]+@[\\w0-9.-]+\\.[A-Za-z]{2,6}";
}
