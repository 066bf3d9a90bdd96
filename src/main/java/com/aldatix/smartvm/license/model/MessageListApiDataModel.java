/*
 * Models one entry of a message list response, with a nested sender record and a language.
 * Identity rests on id alone: equals requires the exact same class and the same id, so lists and
 * sets treat entries with equal ids as duplicates even when other fields differ.
 */
package com.aldatix.smartvm.license.model;

import java.util.Date;

/**
 *
 * メッセージ一覧APIデータモデル
 *
 *
 */
public class MessageListApiDataModel {

	/** メッセージID */
	public long id;

	/** メッセージ */
	public String message;

	/** 開封 true 未開封 false */
	public boolean read;

	/** 受信日時 */
	public Date receiveTime;

	/** 登録日時 */
	public Date registrationTime;

	/** 時間 */
	public int duration;

	/** ボイス音声URL */
	public String voiceUrl;

	/** 言語 */
	public LanguageDataModel language;

	/** 相手先情報 */
	public From from;

	/**
	 *
	 * 相手先情報
	 *
	 *
	 */
	public class From {

		/** アドレスID */
		public String addressId;

		/** 姓 */
		public String lastName;

		/** 名 */
		public String firstName;

		/** 表示名 */
		public String displayName;

		/** ニックネーム */
		public String nickname;

		/** 送信元端末トークン */
		public String machinetoken;

		/** 電話番号 */
		public String number;

		/** ミドルネーム */
		public String middleName;

		/** 組織名 */
		public String organization;

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// getClass is used instead of instanceof, so a subclass instance never equals a plain
		// instance.
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		MessageListApiDataModel that = (MessageListApiDataModel) o;
		if (this.id != that.id) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// XORs the high and low 32 bits of id, the same folding Long.hashCode uses; for example,
		// id 0x100000001 gives 1 ^ 1 = 0.
		return (int) (this.id ^ (this.id >>> 32));
	}

}
