/*
 * Declares a parameterless Retrofit GET on /asrlanguages whose reply arrives as
 * AsrLanguagesGetResponseModel through an Observable.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.AsrLanguagesGetResponseModel;

import retrofit.http.GET;

import rx.Observable;

/**
 * 音声認識エンジン一覧の取得
 */
public interface AsrLanguagesGetApi {
  @GET("/asrlanguages")
  public Observable<AsrLanguagesGetResponseModel> getAsrLanguages();
}
