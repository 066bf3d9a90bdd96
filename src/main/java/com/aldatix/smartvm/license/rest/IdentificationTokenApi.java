package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.IdentificationTokenResponseModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * 端末識別(US): 確認番号の照合
 */
public interface IdentificationTokenApi {
  @FormUrlEncoded
  @POST("/identificationtoken")
  @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
  public Observable<IdentificationTokenResponseModel> identificationToken(@Field("token") String token, @Field("machinetoken") String machinetoken, @Field("key") String key, @Field("ostype") String ostype);
}
