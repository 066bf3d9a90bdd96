/*
 * Declares a parameterless Retrofit GET on /notifymailsget whose reply arrives as
 * NotifyMailsGetResponseModel through an Observable.
 */
package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.NotifyMailsGetResponseModel;

import retrofit.http.GET;

import rx.Observable;

/**
 * 通知メールの一覧取得
 */
public interface NotifyMailsGetApi {
  @GET("/notifymailsget")
  public Observable<NotifyMailsGetResponseModel> getNotifyMails();
}
