/*
 * Serializable record of one synchronized message. It carries the message text and read flag,
 * sender and contact details, timing, a voice URL and a language code with its Japanese and
 * English names. The single constructor assigns every field directly from its arguments.
 */
package com.aldatix.smartvm.license.model;

import java.io.Serializable;
import java.util.Date;

/**
 *
 *
 * 同期メッセージデータ
 *
 *
 */
public class MessageDataModel implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable while the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public long messageId = 0L;

	public boolean read = false;

	public String title = null;

	public String firstName = null;

	public String lastName = null;

	public String message = null;

	public String addressId = null;

	public String machineToken = null;

	public Date receiveTime = null;

	public Date registrationTime = null;

	public int duration = 0;

	public String number = null;

	public String voiceUrl = null;

	/**
	 * Defaults to -1, unlike the other numeric fields, which default to 0.
	 */
	public long contactsId = -1;

	public String lookupKey = null;

	/**
	 * The argument order differs from the field order: title and message come before firstName and
	 * lastName, and the last three strings fill code, ja and en.
	 */
	public MessageDataModel(long messageId, boolean read, String title,
			String message, String firstName, String lastName,
			String addressId, String machineToken, Date receiveTime,
			Date registrationTime, int duration, String number,
			String voiceUrl, long contactsId, String lookupKey, String code,
			String ja, String en) {

		this.messageId = messageId;
		this.read = read;
		this.title = title;
		this.message = message;
		this.firstName = firstName;
		this.lastName = lastName;
		this.addressId = addressId;
		this.machineToken = machineToken;
		this.receiveTime = receiveTime;
		this.registrationTime = registrationTime;
		this.duration = duration;
		this.number = number;
		this.voiceUrl = voiceUrl;
		this.contactsId = contactsId;
		this.lookupKey = lookupKey;
		this.code = code;
		this.ja = ja;
		this.en = en;
	}

	public String code = null;

	public String ja = null;

	public String en = null;

}
