/*
 * Declares a Retrofit GET on /messagedelete that sends the message id as query parameter
 * "messageid" and yields MessageDeleteResponseModel.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.MessageDeleteResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * 指定されたメッセージの削除
 */
public interface MessageDeleteApi {
  @GET("/messagedelete")
  public Observable<MessageDeleteResponseModel> deleteMessage(@Query("messageid") long messageid);
}
