package com.aldatix.smartvm.license.util;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * OkHttpクライアント生成ユーティリティ.
 * 呼び出し側がinterceptorsを書き換えるため、呼び出し毎に新しいクライアントを返す.
 */
public class OkHttpUtil {

    /** タイムアウト(秒) */
    private static final long TIMEOUT_SECONDS = 30;

    /**
     * OkHttpクライアントを取得する.
     *
     * @return OkHttpClient
     */
    public static OkHttpClient getOkHttpClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setWriteTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return client;
    }
}
