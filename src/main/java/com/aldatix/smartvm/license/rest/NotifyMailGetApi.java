/*
 * Declares a parameterless Retrofit GET on /notifymailget that delivers NotifyMailGetResponseModel
 * through an Observable.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.NotifyMailGetResponseModel;

import retrofit.http.GET;

import rx.Observable;

/**
 * 通知メールの取得
 */
public interface NotifyMailGetApi {
  @GET("/notifymailget")
  public Observable<NotifyMailGetResponseModel> getNotifyMail();
}
