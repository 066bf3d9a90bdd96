package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.MessageRecognizeResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * 指定されたメッセージの言語を指定した音声認識
 */
public interface MessageRecognizeApi {
  @GET("/messagerecognize")
  public Observable<MessageRecognizeResponseModel> messagerecognize(@Query("messageid") long messageid, @Query("language_code") String language_code, @Query("permanent") Boolean permanent);
}
