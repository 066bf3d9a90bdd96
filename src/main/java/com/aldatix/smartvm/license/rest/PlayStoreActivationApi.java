/*
 * Declares a Retrofit POST to /playstoreactivation whose reply is parsed into
 * PlayStoreActivationResponseModel.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.PlayStoreActivationResponseModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * アクティベート
 */
public interface PlayStoreActivationApi {
  /**
   * The five arguments go into a form-encoded body as purchase_token, package_name,
   * subscription_id, machinetoken and key. Field names must match these strings exactly, and the
   * header adds the UTF-8 charset.
   */
  @FormUrlEncoded
  @POST("/playstoreactivation")
  @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
  public Observable<PlayStoreActivationResponseModel> activation(@Field("purchase_token") String purchase_token, @Field("package_name") String package_name, @Field("subscription_id") String subscription_id, @Field("machinetoken") String machinetoken, @Field("key") String key);
}
