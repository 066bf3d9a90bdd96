package com.aldatix.smartvm.license.model;

import java.util.List;

/**
 *
 * メッセージリストキャッシュ
 *
 *
 */
public class CacheMessageDataModel {

	/** リスト */
	public List<MessageListApiDataModel> messageList;

	/** 直近の取得時間 */
	public long lastCacheTimeMillis;

}
