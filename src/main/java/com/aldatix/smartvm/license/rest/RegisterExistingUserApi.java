package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.RegisterExistingUserResponseModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * 既存ユーザ登録
 */
public interface RegisterExistingUserApi {
  @FormUrlEncoded
  @POST("/registerexistinguser")
  @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
  public Observable<RegisterExistingUserResponseModel> registerExistingUser(@Field("email") String email, @Field("password") String password);
}
