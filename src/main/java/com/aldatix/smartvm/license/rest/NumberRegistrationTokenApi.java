package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.NumberRegistrationTokenResponseModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * 端末登録・キャリア登録(US): 確認番号の照合
 */
public interface NumberRegistrationTokenApi {
  @FormUrlEncoded
  @POST("/numberregistrationtoken")
  @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
  public Observable<NumberRegistrationTokenResponseModel> numberRegistrationToken(@Field("token") String token);
}
