package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.GreetingNameResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * 音声メッセージの名前変更
 */
public interface GreetingNameApi {
  @GET("/greetingname")
  public Observable<GreetingNameResponseModel> greetingName(@Query("id") long id, @Query("name") String name);
}
