package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.IdentificationResponseModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * 端末識別(US): 確認番号の通知要求
 */
public interface IdentificationApi {
  @FormUrlEncoded
  @POST("/identification")
  @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
  public Observable<IdentificationResponseModel> identification(@Field("tel_number") String tel_number, @Field("parallel_notification_guide") int parallel_notification_guide, @Field("machinetoken") String machinetoken);
}
