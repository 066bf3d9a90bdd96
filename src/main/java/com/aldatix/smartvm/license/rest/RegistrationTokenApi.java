/*
 * Declares a Retrofit GET on /registrationtoken that passes the token as query parameter
 * "reg_token" and yields RegistrationTokenResponseModel through an Observable.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.RegistrationTokenResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * プッシュ用トークンの登録
 */
public interface RegistrationTokenApi {
  @GET("/registrationtoken")
  public Observable<RegistrationTokenResponseModel> registrationToken(@Query("reg_token") String reg_token);
}
