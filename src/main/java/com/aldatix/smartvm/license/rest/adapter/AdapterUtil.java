/*
 * Builds Retrofit RestAdapter objects for two back ends: a JSON API at the injected domain and an
 * XML web service at ecdomain. Both create methods take an OkHttpClient from OkHttpUtil and clear
 * its interceptors. createApiAdapter then adds the signing interceptor only when asked to. The two
 * domain strings are filled by RoboGuice, so injectRoboGuiceDependencies must have run, with
 * context already set, before either method is called. Full HTTP logging is turned on only in
 * debug builds, and it is written under the tag the caller passes in.
 */
package com.aldatix.smartvm.license.rest.adapter;

import android.content.Context;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.smartvm.license.BuildConfig;
import com.aldatix.smartvm.license.rest.interceptor.SmartVmAuthInterceptor;
import com.aldatix.smartvm.license.util.ApiDateTypeAdapter;
import com.aldatix.smartvm.license.util.OkHttpUtil;
import com.squareup.okhttp.OkHttpClient;

import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.converter.SimpleXMLConverter;

import roboguice.RoboGuice;

/**
 * REST汎用処理
 *
 */
@EBean
public class AdapterUtil {

    private static final String TAG = AdapterUtil.class.getName();
    // API共通処理クラス

    @Bean
    SmartVmAuthInterceptor smartVmAuthInterceptor;

    /**
     * The root context set by AndroidAnnotations; it is also the key used to look up the RoboGuice
     * injector below.
     */
    @RootContext
    Context context;

    /**
     * Endpoint for createApiAdapter, bound under the name domain; it stays null until
     * injectRoboGuiceDependencies has run.
     */
    @Inject
    @Named("domain")
    String domain;
    /**
     * Endpoint for createEcApiAdapter, bound under the name ecdomain.
     */
    @Inject
    @Named("ecdomain")
    String ecdomain;

    /**
     * Runs after the bean fields are set, because RoboGuice.getInjector needs context to be
     * assigned already.
     */
    @AfterInject
    public void injectRoboGuiceDependencies() {
        RoboGuice.getInjector(context).injectMembers(this);
    }

    /**
     * REST Adapterの作成
     * @param isAuthAccess 認証が必要かの有無
     * @param log 出力ログ
     * @return RestAdapter 作成したRestAdapter
     */
    public RestAdapter createApiAdapter(boolean isAuthAccess, String log) {

        // The Gson below maps camelCase fields to lower_case_with_underscores keys, so resultCode
        // is read from result_code. Every Date field goes through ApiDateTypeAdapter.
        Log.d(TAG, "Start createApiAdapter");

        // Dateハンドリングする型アダプタの作成
        Gson gson =
                new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .registerTypeAdapter(Date.class, new ApiDateTypeAdapter()).create();

        // OkHttpの取得
        OkHttpClient httpClient = OkHttpUtil.getOkHttpClient();
        // publicのAPIを使う場合はスキーマ（認証）はいらない。
        httpClient.interceptors().clear();
        // Interceptors are cleared first and at most one is added, so an adapter built with
        // isAuthAccess false sends unsigned requests even if the client already held interceptors.
        if(isAuthAccess) {
            httpClient.interceptors().add(smartVmAuthInterceptor);
        }

        // リトロフィットのRest Adapterの作成
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(domain)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(httpClient))
                .setLogLevel(BuildConfig.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog(log)).build();

        return adapter;
    }

    /**
     * Webサービス用のREST Adapterの作成
     * @param log ログ
     * @return WebサービスのRestAdapter
     */
    public RestAdapter createEcApiAdapter(String log) {

        // Unlike createApiAdapter, this adapter parses responses as XML with SimpleXMLConverter,
        // the format that Simple XML annotated models such as LoginCheckResponseModel expect.
        Log.d(TAG, "Start createEcApiAdapter");

        // OkHttpの取得
        OkHttpClient httpClient = OkHttpUtil.getOkHttpClient();
        // Webサービスの場合は認証等いらない。
        httpClient.interceptors().clear();

        // Rest Adapterの作成
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(ecdomain)
                .setConverter(new SimpleXMLConverter())
                .setClient(new OkClient(httpClient))
                .setLogLevel(BuildConfig.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog(log)).build();

        return adapter;
    }
}
