/*
 * Pairs a telephone number with a result string that the two declared codes mark as success or
 * error.
 */
package com.aldatix.smartvm.license.model;

public class ViaNumberQueueMessageDataModel {
	/** 電話番号 */
	public String telNumber;

	/** 処理結果 */
	public String result;

	/** 処理結果コード：正常 */
	public static final String RESULT_CODE_OK = "OK";

	/** 処理結果コード：エラー */
	public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

}
