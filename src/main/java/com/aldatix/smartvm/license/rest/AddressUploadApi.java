/*
 * Declares a Retrofit endpoint that POSTs one file as the multipart part "file" to /addressupload.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.AddressUploadResponseModel;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * アドレス帳のアップロード
 */
public interface AddressUploadApi {
  /**
   * Nothing is sent until the Observable is subscribed. The reply is parsed into
   * AddressUploadResponseModel.
   */
  @Multipart
  @POST("/addressupload")
  public Observable<AddressUploadResponseModel> addressUpload(@Part("file") TypedFile file);
}
