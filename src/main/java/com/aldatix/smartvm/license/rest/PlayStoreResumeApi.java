package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.PlayStoreResumeResponseModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * 購入の再開(アクセスキー取得済み)
 */
public interface PlayStoreResumeApi {
  @FormUrlEncoded
  @POST("/playstoreresume")
  @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
  public Observable<PlayStoreResumeResponseModel> resume(@Field("purchase_token") String purchase_token, @Field("package_name") String package_name, @Field("subscription_id") String subscription_id);
}
