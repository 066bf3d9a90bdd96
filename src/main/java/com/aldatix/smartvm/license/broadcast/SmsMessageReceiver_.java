package com.aldatix.smartvm.license.broadcast;

import android.content.Context;
import android.content.Intent;

public final class SmsMessageReceiver_
    extends SmsMessageReceiver
{

    public final static String ACTIONS_SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTIONS_SMS_RECEIVED_ACTION.equals(action)) {
            super.smsReceivedAction(context, intent);
            return ;
        }
    }

}
