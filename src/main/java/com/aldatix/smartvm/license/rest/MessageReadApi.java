/*
 * Declares a Retrofit GET on /messageread that sends the message id as query parameter "messageid"
 * and yields MessageReadResponseModel.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.MessageReadResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * 指定されたメッセージを参照済みにする
 */
public interface MessageReadApi {
  @GET("/messageread")
  public Observable<MessageReadResponseModel> readMessage(@Query("messageid") long messageid);
}
