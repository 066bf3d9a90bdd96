package com.aldatix.smartvm.license.model;

/**
 * The access key, secret key and session token are all time-limited and must be used together.
 */
public class SqsQueueDataModel {
	/** 認証情報 */
	public credential credentials;

	/** SQSのURL */
	public String url;

	/**
	 * Amazon AWS 認証情報
	 */
	public class credential {
		/** 期限付きアクセスキー */
		public String access_key_id;

		/** 期限付きシークレットアクセスキー */
		public String secret_access_key;

		/** 期限付きセッショントークン */
		public String session_token;

	}

}
