/*
 * Declares the Retrofit login call, a POST to /login whose reply is parsed into
 * LoginResponseModel.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.LoginResponseModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * ログイン
 */
public interface LoginApi {
  /**
   * The five arguments travel in a form-encoded body as fields email, password, machinetoken, key
   * and ostype, not in the URL. The header also names UTF-8 as the charset.
   */
  @FormUrlEncoded
  @POST("/login")
  @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
  public Observable<LoginResponseModel> login(@Field("email") String email, @Field("password") String password, @Field("machinetoken") String machinetoken, @Field("key") String key, @Field("ostype") String ostype);
}
