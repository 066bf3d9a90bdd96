/*
 * Declares a Retrofit GET on /messagelist whose reply is MessageListResponseModel.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.MessageListResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * メッセージ一覧の取得
 */
public interface MessageListApi {
  /**
   * Sends last_time and last_id as strings and limit as an int, all three as query parameters.
   */
  @GET("/messagelist")
  public Observable<MessageListResponseModel> getMessageList(@Query("last_time") String last_time, @Query("last_id") String last_id, @Query("limit") int limit);
}
