package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import rx.Observable;
import rx.functions.Func0;

/**
 * ネットワーク接続確認ユーティリティ.
 */
@EBean
public class NetworkCheckUtil {

    /** ログ出力用タグ */
    private static final String TAG = NetworkCheckUtil.class.getName();

    /** コンテキスト */
    @RootContext
    Context context;

    /**
     * ネットワークに接続できるかを確認するObservableを作成する.
     * 端末がネットワークに接続していて、確認用URLから正常な応答がある場合に true を通知する。
     *
     * @param url 確認用URL（networkCheckUrl）
     * @return 接続できる場合 true を通知するObservable
     */
    public Observable<Boolean> checkNetwork(final String url) {
        Log.d(TAG, "Start checkNetwork");
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return Observable.just(isConnected() && isReachable(url));
            }
        });
    }

    /**
     * 端末がネットワークに接続しているか.
     *
     * @return 接続している場合 true
     */
    private boolean isConnected() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean result = info != null && info.isConnected();
        Log.d(TAG, String.format("isConnected: %s", String.valueOf(result)));
        return result;
    }

    /**
     * 確認用URLから正常な応答があるか.
     *
     * @param url 確認用URL
     * @return 2xxの応答があった場合 true
     */
    private boolean isReachable(String url) {
        boolean result = false;
        try {
            OkHttpClient client = OkHttpUtil.getOkHttpClient();
            Request request = new Request.Builder().url(url).get().build();
            Response response = client.newCall(request).execute();
            result = response.isSuccessful();
            response.body().close();
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "isReachable: error", e);
        }
        Log.d(TAG, String.format("isReachable: %s", String.valueOf(result)));
        return result;
    }
}
