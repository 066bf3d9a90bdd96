package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.TrialActivationResponseModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * トライアルのアクティベート
 */
public interface TrialActivationApi {
  @FormUrlEncoded
  @POST("/trialactivation")
  @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
  public Observable<TrialActivationResponseModel> activation(@Field("caller_number") String caller_number, @Field("machinetoken") String machinetoken, @Field("key") String key, @Field("ostype") String ostype);
}
