package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.NumberRegistrationResponseModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * 端末登録・キャリア登録(US): 確認番号の通知要求
 */
public interface NumberRegistrationApi {
  @FormUrlEncoded
  @POST("/numberregistration")
  @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
  public Observable<NumberRegistrationResponseModel> numberRegistration(@Field("tel_number") String tel_number, @Field("parallel_notification_guide") int parallel_notification_guide, @Field("device_name") String device_name);
}
