package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.DefaultLanguageSetResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * 音声認識のデフォルト言語の設定
 */
public interface DefaultLanguageSetApi {
  @GET("/defaultlanguageset")
  public Observable<DefaultLanguageSetResponseModel> setDefaultLanguage(@Query("default_language") String default_language);
}
