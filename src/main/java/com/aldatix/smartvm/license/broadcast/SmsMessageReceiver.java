/*
 * Listens for incoming SMS, looks in each message body for the app's name string, and when it is
 * present takes the first run of digits as a confirmation code and rebroadcasts it, limited to
 * this app's package, under ACTION_CONFIRMATION_BY_SMS with EXTRA_CONFIRMATION_NUMBER. The
 * receiver is registered at runtime through one of the registReceiver overloads and must later be
 * removed with unregistReceiver on the same instance. onReceive is empty here, because the
 * AndroidAnnotations subclass SmsMessageReceiver_ handles SMS_RECEIVED and hands it to
 * smsReceivedAction.
 */
package com.aldatix.smartvm.license.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.aldatix.smartvm.license.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;

@EReceiver
public class SmsMessageReceiver extends BroadcastReceiver {

    //region Properties
    /** ログにつけるTAG名 */
    private static final String TAG = SmsMessageReceiver.class.getName();

    /** SMSを受信した時のアクション */
    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /** 確認コードを取得した時のアクション */
    public static final String ACTION_CONFIRMATION_BY_SMS = "com.aldatix.smartvm.license.broadcast.actionConfirmationBySMS";

    /** ブロードキャストで追加する確認コードのエクストラキー */
    public static final String EXTRA_CONFIRMATION_NUMBER = "extraConfirmationNumber";
    //endregion Properties

    //region StaticMethods
    /**
     * SmsMessageReceiverを登録
     * @param context Context
     * @return 登録したSmsMessageReceiver
     */
    public static SmsMessageReceiver registReceiver(Context context) {

        Log.d(TAG, "Start registReceiver");

        // The underscore subclass is created because only it routes the action to
        // smsReceivedAction; a plain SmsMessageReceiver would drop every SMS in its empty
        // onReceive.
        SmsMessageReceiver smsMessageReceiver = new SmsMessageReceiver_();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SMS_RECEIVED);
        // The caller must keep the returned instance, since unregistReceiver has to run on this
        // same object.
        context.registerReceiver(smsMessageReceiver, intentFilter);

        return smsMessageReceiver;
    }
    //endregion StaticMethods

    //region PublicMethods
    /**
     * 　SmsMessageReceiver　登録
     */
    public static void registReceiver(Context context, SmsMessageReceiver smsMessageReceiver) {

        // Registers an instance the caller already holds, for example to register it again after
        // unregistReceiver. Only an SmsMessageReceiver_ instance passes SMS to smsReceivedAction.
        Log.d(TAG, "Start registReceiver");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SMS_RECEIVED);
        context.registerReceiver(smsMessageReceiver, intentFilter);
    }

    /**
     * 受信処理はsmsReceivedActionで行うため、ここでは何もしない
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {}

    /**
     * SmsMessageReceiverを登録解除
     * @param context Context
     */
    public void unregistReceiver(Context context) {

        Log.d(TAG, "Start unregistReceiver");

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. The
            // catch logs it, so calling this twice does not crash.
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Log.e(TAG, "unregistReceiver", e);
        }
    }

    /**
     * 受信したSMSから確認コードを取得してブロードキャストする.
     * @param context Context
     * @param intent Intent
     */
    @SuppressWarnings("deprecation")
    @ReceiverAction(actions = ACTION_SMS_RECEIVED)
    public void smsReceivedAction(Context context, Intent intent) {

        Log.d(TAG, "Start smsReceivedAction");

        Bundle bundle = intent.getExtras();
        // A broadcast with no extras is ignored.
        if (bundle != null) {
            // Each element is the raw byte array of one PDU, and a long SMS can arrive split over
            // several of them.
            Object[] pdus = (Object[]) bundle.get("pdus");
            for (int i = 0; i < pdus.length; i++) {

                SmsMessage message;
                // On API 23 and up the two-argument createFromPdu uses the "format" extra to tell
                // 3GPP from 3GPP2. Older devices fall back to the deprecated one-argument form,
                // which is why the method suppresses deprecation warnings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //android 6.0 以上
                    String format = bundle.getString("format");
                    message = SmsMessage.createFromPdu((byte[])pdus[i], format);

                } else {
                    message = SmsMessage.createFromPdu((byte[])pdus[i]);
                }

                String body = message.getMessageBody();
                String appName = context.getString(R.string.app_name);
                // A message counts only if its body contains the app_name resource text; any other
                // SMS is skipped.
                if (body.contains(appName)) {
                    // Takes the first digit run only. For a body like "<app name> code 4821, valid
                    // 10 min", m.group() returns "4821" and the 10 is never read.
                    Pattern p = Pattern.compile("(\\d+)");
                    Matcher m = p.matcher(body);
                    if (m.find()) {
                        String result = m.group();
                        Intent confirmationIntent = new Intent();
                        confirmationIntent.putExtra(EXTRA_CONFIRMATION_NUMBER, result);
                        confirmationIntent.setAction(ACTION_CONFIRMATION_BY_SMS);
                        // Setting the package means the code is delivered only to receivers inside
                        // this app.
                        confirmationIntent.setPackage(context.getPackageName());
                        context.sendBroadcast(confirmationIntent);
                        // Stops at the first code found, so later PDUs in the same broadcast are
                        // not examined.
                        break;
                    }
                }
            }

        }
    }
    //endregion PublicMethods
}
