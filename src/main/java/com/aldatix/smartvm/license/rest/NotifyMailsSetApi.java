package com.aldatix.smartvm.license.rest;

import com.aldatix.smartvm.license.rest.response.NotifyMailsSetResponseModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * 通知メールの一覧設定
 */
public interface NotifyMailsSetApi {
  @FormUrlEncoded
  @POST("/notifymailsset")
  @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
  public Observable<NotifyMailsSetResponseModel> setNotifyMails(@Field("mails") String mails, @Field("enabled") boolean enabled);
}
