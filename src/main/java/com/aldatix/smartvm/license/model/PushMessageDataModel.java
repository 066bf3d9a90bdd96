package com.aldatix.smartvm.license.model;

/**
 *
 * プッシュメッセージ
 *
 *
 */
public class PushMessageDataModel {

	/** メッセージID */
	public long messageId = 0L;

	/** 受信日時 */
	public String receiveTime = "";

	/** 番号表示用文字列 */
	public String number = "";

	/** メッセージタイトル */
	public String title = "";

	/** プッシュメッセージ本文 */
	public String body = "";

	/** バッジ数 */
	public int badge = 0;

	/** 送信元端末のトークン文字列 */
	public String machinetoken = "";

	/** アドレスID */
	public String addressId = "";

	/** 相手電話帳データの姓 */
	public String lastName = "";

	/** 相手電話帳データの名 */
	public String firstName = "";

	/**
	 *
	 * プッシュメッセージモデル
	 *
	 * @param badge
	 * @param body
	 * @param messageId
	 * @param number
	 * @param title
	 * @param machinetoken
	 * @param addressId
	 * @param lastName
	 * @param firstName
	 * @param receiveTime
	 */
	public PushMessageDataModel(int badge, String body, long messageId,
			String number, String title, String machinetoken,
			String addressId, String lastName, String firstName,
			String receiveTime) {
		// The parameter order differs from the field order, with badge first and receiveTime last.
		// receiveTime is kept as a string, and null arguments replace the empty-string defaults.
		this.badge = badge;
		this.body = body;
		this.messageId = messageId;
		this.number = number;
		this.title = title;
		this.machinetoken = machinetoken;
		this.addressId = addressId;
		this.lastName = lastName;
		this.firstName = firstName;
		this.receiveTime = receiveTime;
	}

}
