/*
 * Holds a recognition outcome for one message id: the detected language code and a result string
 * meant to match one of the three codes declared here.
 */
package com.aldatix.smartvm.license.model;

public class RecognizeQueueMessageDataModel {
	/** 処理結果 */
	public String result;

	/** メッセージID */
	public long messageid;

	/** 言語識別結果 */
	public String language_code;

	/** 処理結果コード：正常 */
	public static final String RESULT_CODE_OK = "OK";

	/** 処理結果コード：処理中 */
	public static final String RESULT_CODE_INFO_RECOGINITION_IN_PROCESS = "INFO_RECOGINITION_IN_PROCESS";

	/** 処理結果コード：エラー */
	public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

}
