/*
 * Signs each outgoing OkHttp request. It reads an access key and a secret key from preferences and
 * builds a UTC timestamp. It then passes the method, the trimmed path, a parameter string, the key
 * and the timestamp to AuthUtil.createAuthString. The result is sent as three X-Sn headers, and
 * the request is otherwise forwarded unchanged. The parameter string is the UTF-8 body for a POST,
 * empty for a POST whose path ends in a SPECIAL_API_LIST name, and the encoded query for any other
 * method.
 */
package com.aldatix.smartvm.license.rest.interceptor;

import android.util.Log;

import com.aldatix.smartvm.license.BuildConfig;
import com.aldatix.smartvm.license.preferences.AppPrefs_;
import com.aldatix.smartvm.license.util.AuthUtil;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okio.Buffer;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * REST認証処理
 */
@EBean
public class SmartVmAuthInterceptor implements Interceptor {

    private static final String TAG = SmartVmAuthInterceptor.class.getName();

    /**
     * Path suffixes of POST calls whose body is left out of the signature; they are matched with
     * endsWith, so any path ending in one of these names qualifies.
     */
    private static final String[] SPECIAL_API_LIST = {
            "addressupload",
            "uploadgreeting"
    };

    /**
     * Marks where the signed path starts. For example, /v1/api/messages is signed as
     * /api/messages, and a path without /api is signed whole.
     */
    private static final String API_PATH_START = "/api";

    @Pref
    AppPrefs_ preferences;

    /*
     * (非 Javadoc)
     *
     * @see
     * com.squareup.okhttp.Interceptor#intercept(com.squareup.okhttp.Intercept
     * or.Chain)
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.d(TAG, "Start intercept");

        // 設定値を取得
        String accesskey = preferences.accesskey().get();
        String secretKey = preferences.secretkey().get();

        // 現在の時間を取得
        Request originalRequest = chain.request();
        Date currentDate = new Date();
        // The pattern yyyyMMddHHmmss, in UTC with Locale.US, keeps the digits and the time zone
        // independent of device settings. The same string goes into both the signature and the
        // X-Sn-Date header.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateStr = dateFormat.format(currentDate);

        // ヘッダ作成
        // メソッド
        String method = originalRequest.method();
        // URLからパスの取得
        HttpUrl httpUrl = originalRequest.httpUrl();

        // パスから"/api"以降の文字列を取得
        String urlStr = httpUrl.encodedPath();
        int apiIndex = urlStr.indexOf(API_PATH_START);
        if (apiIndex != -1) {
            urlStr = urlStr.substring(apiIndex);
        }

        // リクエストBodyの取得
        String paramStr;
        // The comparison ignores case, so a method spelled post also takes the body branch.
        if (method.compareToIgnoreCase("POST") == 0) {
            if (isSpecialApi(urlStr)) {
                paramStr = "";
            } else {
                // Bodyの取得
                paramStr = getBodyString(originalRequest);
            }
        } else {
            // クエリの取得
            paramStr = httpUrl.encodedQuery();
        }

        // paramStr can be null here: encodedQuery gives null when there is no query string, and
        // getBodyString gives null when there is no body.
        String resultStr = AuthUtil.createAuthString(method, urlStr, paramStr, accesskey,
                currentDateStr, secretKey);

        // ヘッダー作成
        Request.Builder rb = originalRequest.newBuilder()
                .header("X-Sn-Accesskey", accesskey)
                .header("X-Sn-Authorization", resultStr)
                .header("X-Sn-Date", currentDateStr)
                .method(originalRequest.method(), originalRequest.body());

        // Method and body are carried over as they are, so the request that goes on carries the
        // same content that was signed.
        Request actualRequest = rb.build();
        return chain.proceed(actualRequest);
    }

    /**
     * HTTPリクエストのBody文字列の取得
     *
     * @param originalRequest
     *            HTTPリクエスト
     * @return Body文字列
     */
    private String getBodyString(Request originalRequest) {
        Log.d(TAG, "Start getBodyString");
        String body = null;
        try {
            // The body is written into a separate okio Buffer so it can be read as UTF-8 text. The
            // result stays null when there is no body or when writing fails, and a failure is only
            // logged.
            final Request copy = originalRequest.newBuilder().build();
            final Buffer buffer = new Buffer();
            RequestBody copyBody = copy.body();
            if (copyBody != null) {
                copyBody.writeTo(buffer);
                body = buffer.readUtf8();
            }
        } catch (final Exception e) {
            Log.e(TAG, "Get body error", e);
        }

        // The body text is logged only in debug builds.
        if (BuildConfig.DEBUG) {
            Log.d(TAG, String.format("Body: %s", body));
        }
        Log.d(TAG, "End getBodyString");
        return body;
    }

    /**
     * 特殊なAPI（Bodyを認証に使わないAPI）かどうかの判定
     *
     * @param urlStr
     */
    private boolean isSpecialApi(String urlStr) {
        Log.d(TAG, "Start isSpecialApi");
        boolean result = false;
        for (String targetApi : SPECIAL_API_LIST) {
            if (urlStr.endsWith(targetApi)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
