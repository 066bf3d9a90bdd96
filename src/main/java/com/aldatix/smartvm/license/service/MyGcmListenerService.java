/*
 * Turns an incoming push payload into a system notification. onMessageReceived reads the "message"
 * string from the bundle, parses it as JSON with underscore field names, and passes the model to
 * setNotification. setNotification looks up a matching contact, builds a notification whose tap
 * opens the timeline for that message id, and posts it under an id derived from the same message
 * id. A payload without a "message" entry is logged and otherwise ignored.
 */
package com.aldatix.smartvm.license.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.activity.TimeLineActivity_;
import com.aldatix.smartvm.license.model.PushMessageDataModel;
import com.aldatix.smartvm.license.util.AndroidIdUtil;
import com.aldatix.smartvm.license.util.DestinationCountryUtil;
import com.aldatix.smartvm.license.util.DestinationCountryUtil_;
import com.aldatix.smartvm.license.util.NotificationUtil;
import com.aldatix.smartvm.license.util.ReceiveTimeUtil;
import com.aldatix.smartvmcommonlib.logic.ContactsLogic;

import java.util.Random;

public class MyGcmListenerService extends RoboGcmListenerService {
    @Inject
    ContactsLogic contactsLogic;

    private static final String TAG = MyGcmListenerService.class.getName();

    private static final int TIMELINE_PENDING_INTENT_REQUEST_CODE = 855914;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		super.onMessageReceived(from, data);

        Log.d(TAG, "from=" + from);
        Log.d(TAG, "data=" + data.toString());
        
        // LOWER_CASE_WITH_UNDERSCORES maps JSON keys such as message_id or receive_time onto
        // camel-case model fields like messageId and receiveTime.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        String message = data.getString("message");
        if (null != message) {
        	PushMessageDataModel messageData = gson.fromJson(message, PushMessageDataModel.class);
        	setNotification(messageData);
        }
	}


	/**
	 * お知らせ通知を行う
	 * @param messageData
	 */
	private void setNotification(PushMessageDataModel messageData) {
        Log.d(TAG, "Start setNotification");

        String androidId = AndroidIdUtil.getAndroidId(getApplicationContext());
        // The contact lookup uses the sender's number and names from the payload, and its result
        // only decides the large icon further down.
        ContactsLogic.ContactsData contactsData = contactsLogic.getContactsDataByPhoneNumber(
                messageData.number,
                messageData.lastName,
                messageData.firstName,
                messageData.machinetoken,
                messageData.addressId,
                androidId,
                R.mipmap.unknown);

        // 通知を生成
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setSmallIcon(R.mipmap.ic_notification);

        DestinationCountryUtil destinationCountryUtil = DestinationCountryUtil_.getInstance_(getApplicationContext());
        if (destinationCountryUtil.isCountryUS()) {
            builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorNotificationForUs));
        }

        Intent timelineIntent = TimeLineActivity_.intent(getApplicationContext())
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .messageId(messageData.messageId)
                .get();
        // Seeding with the message id makes the request code deterministic: the same message id
        // always gives the same value from 0 to 855913. Different messages usually get different
        // PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras when a code is reused.
        Random seedRand = new Random(messageData.messageId);
        int requestCode = seedRand.nextInt(TIMELINE_PENDING_INTENT_REQUEST_CODE);
        PendingIntent timelinePendingIntent = PendingIntent.getActivity(this, requestCode, timelineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(timelinePendingIntent);

        // The thumbnail becomes the large icon only for a contact with a real id (not -1) and a
        // lookup key.
        if (contactsData != null && contactsData.contactsId != -1 && contactsData.lookupKey != null) {
            builder.setLargeIcon(contactsData.thumbnailPhoto);
        }

        // A zero result from the conversion leaves the builder's default time in place.
        long when = ReceiveTimeUtil.stringToLong(messageData.receiveTime);
        if (when != 0) {
            builder.setShowWhen(true);
            builder.setWhen(when);
        }

        builder.setContentTitle(messageData.title);
        builder.setContentText(messageData.body);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        // The notification id is the hash of the message id as a long, (int)(id ^ (id >>> 32)).
        // For example, id 42 gives 42, so a repeated message id replaces its earlier notification.
        NotificationUtil.notify(getApplicationContext()
                , Long.valueOf(messageData.messageId).hashCode()
                , builder.build());

        Log.d(TAG, "End setNotification");
	}


}
