/*
 * Declares a parameterless Retrofit GET on /sessionid that delivers SessionIdResponseModel through
 * an Observable.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.SessionIdResponseModel;

import retrofit.http.GET;

import rx.Observable;

/**
 * セッションIDの取得
 */
public interface SessionIdApi {
  @GET("/sessionid")
  public Observable<SessionIdResponseModel> sessionId();
}
