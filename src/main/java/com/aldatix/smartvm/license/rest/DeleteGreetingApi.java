/*
 * Declares a Retrofit GET on /deletegreeting that sends the given id as query parameter "id" and
 * yields DeleteGreetingResponseModel.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.DeleteGreetingResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * 音声メッセージの登録削除
 */
public interface DeleteGreetingApi {
  @GET("/deletegreeting")
  public Observable<DeleteGreetingResponseModel> deleteGreeting(@Query("id") long id);
}
