package com.aldatix.smartvm.license.model;

/**
 * アプリ内課金商品情報
 *
 *
 */
public class AppBillingSkuDetailDataModel {

	/** プロダクトid */
	public String productId = "";

	/** 課金種類 */
	public String type = "";

	/** 課金表示金額 */
	public String price = "";

	/** 課金金額 */
	public long price_amount_micros = 0L;

	/** 通貨コード */
	public String price_currency_code = "";

	/** タイトル */
	public String title = "";

	/** 説明 */
	public String description = "";

}
