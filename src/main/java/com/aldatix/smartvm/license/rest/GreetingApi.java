/*
 * Declares a Retrofit GET on /greeting that passes the id as query parameter "id" and yields
 * GreetingResponseModel.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.GreetingResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * 指定されたサービスメッセージ種類の情報取得
 */
public interface GreetingApi {
  @GET("/greeting")
  public Observable<GreetingResponseModel> greeting(@Query("id") long id);
}
