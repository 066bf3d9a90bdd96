package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.LoginCheckResponseModel;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * Webサービスのログイン確認(XML)
 */
public interface LoginCheckApi {
  @GET("/login_chk")
  public Observable<LoginCheckResponseModel> loginCheckById(@Query("userid") String userid, @Query("password") String password, @Query("kbn") String kbn);
}
