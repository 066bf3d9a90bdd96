package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.RegisterNewUserResponseModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * 新規ユーザ登録
 */
public interface RegisterNewUserApi {
  @FormUrlEncoded
  @POST("/registernewuser")
  @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
  public Observable<RegisterNewUserResponseModel> registerNewUser(@Field("email") String email, @Field("password") String password);
}
