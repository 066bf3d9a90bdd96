package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.ViaNumberVerificationResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * 転送設定(経由番号)の確認
 */
public interface ViaNumberVerificationApi {
  @GET("/vianumberverification")
  public Observable<ViaNumberVerificationResponseModel> viaNumberVerification(@Query("tel_number") String tel_number);
}
