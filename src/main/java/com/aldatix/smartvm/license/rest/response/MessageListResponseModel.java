/*
 * Message list reply. It holds unreadCount and count as longs, a lastRegistered Date and the
 * messageList entries. The primitive counts read 0 when absent, while lastRegistered and
 * messageList stay null.
 */
package com.aldatix.smartvm.license.rest.response;

import com.aldatix.smartvm.license.model.MessageListApiDataModel;

import java.util.Date;
import java.util.List;

/**
 * メッセージ一覧取得レスポンスモデル
 * 
 */
public class MessageListResponseModel implements java.io.Serializable {

    // 件数情報格納パラメータ
    public String resultCode;
    public long unreadCount;
    public Date lastRegistered;
    public long count;

    // MessageList情報格納パラメータ
    public List<MessageListApiDataModel> messageList;


    // 処理結果（共通）
    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";
    public static final String RESULT_CODE_WARN_INPUT_PARAM = "WARN_INPUT_PARAM";
    public static final String RESULT_CODE_INFO_TEST_EXPIRED = "INFO_TEST_EXPIRED";
}
