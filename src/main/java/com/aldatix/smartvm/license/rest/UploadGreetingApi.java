/*
 * Declares a Retrofit endpoint that POSTs one file as the multipart part "file" to
 * /uploadgreeting.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.UploadGreetingResponseModel;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * 音声メッセージの登録
 */
public interface UploadGreetingApi {
  /**
   * The request goes out only when the Observable is subscribed. The reply is parsed into
   * UploadGreetingResponseModel.
   */
  @Multipart
  @POST("/uploadgreeting")
  public Observable<UploadGreetingResponseModel> uploadGreeting(@Part("file") TypedFile file);
}
