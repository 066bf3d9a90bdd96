/*
 * Declares a Retrofit GET on /messageget that sends the message id as query parameter "messageid"
 * and yields MessageGetResponseModel.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.MessageGetResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * メッセージの取得
 */
public interface MessageGetApi {
  @GET("/messageget")
  public Observable<MessageGetResponseModel> getMessage(@Query("messageid") long messageid);
}
