package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.GreetingSelectionResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * 使用する音声メッセージの選択
 */
public interface GreetingSelectionApi {
  @GET("/greetingselection")
  public Observable<GreetingSelectionResponseModel> greetingSelection(@Query("type") String type, @Query("id") long id);
}
