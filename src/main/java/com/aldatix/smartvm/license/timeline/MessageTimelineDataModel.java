/*
 * Pairs a face bitmap with a MessageDataModel as one timeline entry. The long constructor builds
 * the MessageDataModel from the given fields in their listed order; the short one takes an
 * existing model. Equality and the hash code depend only on messageId, which is how
 * MessageAdapter.updateData finds the entry to replace.
 */
package com.aldatix.smartvm.license.timeline;

import android.graphics.Bitmap;

import com.aldatix.smartvm.license.model.MessageDataModel;

import java.util.Date;

public class MessageTimelineDataModel {

    /**
     * 顔写真
     */
    public  Bitmap faceIcon = null;

    /**
     * メッセージ
     */
    public MessageDataModel messageDataModel = null;


    public MessageTimelineDataModel(Bitmap faceIcon,
                              long messageId, boolean read, String title, String message,
                              String firstName, String lastName, String addressId, String machineToken,
                              Date receiveTime, Date registrationTime, int duration,
                              String number, String voiceUrl, long contactsId, String lookupKey,
                              String code, String ja, String en) {

        this.faceIcon = faceIcon;
        this.messageDataModel = new MessageDataModel(messageId, read, title, message,
                firstName, lastName, addressId, machineToken,
                receiveTime, registrationTime, duration,
                number, voiceUrl, contactsId, lookupKey,
                code, ja, en) ;
    }


    public MessageTimelineDataModel(Bitmap faceIcon, MessageDataModel messageDataModel) {
        this.faceIcon = faceIcon;
        this.messageDataModel = messageDataModel;
    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        // null is never equal. Otherwise the same instance, or any entry with the same messageId,
        // is equal whatever its text, read flag or bitmap. For example, two entries with messageId
        // 7, one read and one unread, compare equal.
        if (object != null) {
            if (this == object) {
                return true;
            } else if (object instanceof MessageTimelineDataModel) {
                final MessageTimelineDataModel model = (MessageTimelineDataModel) object;
                if (model.messageDataModel.messageId == messageDataModel.messageId) {
                    isEqual = true;
                }
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Hashes messageId alone, matching equals, so equal entries share a hash.
        return Long.valueOf(messageDataModel.messageId).hashCode();
    }
}
