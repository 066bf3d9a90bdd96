package com.aldatix.smartvm.license.model;

/**
 *
 * アプリ内課金購入情報
 *
 *
 */
public class AppBillingPurchaseDataModel {

	/** 自動更新 */
	public boolean autoRenewing = false;

	/** 注文ID */
	public String orderId = "";

	/** パッケージ名 */
	public String packageName = "";

	/** 商品ID */
	public String productId = "";

	/** 購入日時 */
	public long purchaseTime = 0L;

	/** 購入状態 */
	public String purchaseState = "";

	/** デベロッパーペイロード */
	public String developerPayload = "";

	/** 購入トークン */
	public String purchaseToken = "";

}
