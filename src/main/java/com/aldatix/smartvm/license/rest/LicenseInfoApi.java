/*
 * Declares a parameterless Retrofit GET on /licenseinfo that delivers LicenseInfoResponseModel
 * through an Observable.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.LicenseInfoResponseModel;

import retrofit.http.GET;

import rx.Observable;

/**
 * ライセンス情報の取得
 */
public interface LicenseInfoApi {
  @GET("/licenseinfo")
  public Observable<LicenseInfoResponseModel> getLicenseInfo();
}
