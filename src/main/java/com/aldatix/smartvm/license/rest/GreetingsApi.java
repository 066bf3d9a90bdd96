/*
 * Declares a parameterless Retrofit GET on /greetings that delivers GreetingsResponseModel through
 * an Observable.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.GreetingsResponseModel;

import retrofit.http.GET;

import rx.Observable;

/**
 * 音声メッセージの一覧取得
 */
public interface GreetingsApi {
  @GET("/greetings")
  public Observable<GreetingsResponseModel> greetings();
}
