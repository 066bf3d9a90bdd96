package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.SerialActivationResponseMode;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * シリアルによるアクティベート
 */
public interface SerialActivationApi {
  @FormUrlEncoded
  @POST("/serialactivation")
  @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
  public Observable<SerialActivationResponseMode> activation(@Field("serial") String serial, @Field("machinetoken") String machinetoken, @Field("key") String key, @Field("ostype") String ostype);
}
