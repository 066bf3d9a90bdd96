/*
 * Reads the device's ANDROID_ID from secure settings through the given context's content resolver,
 * logs it at debug level and returns it unchanged.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * ANDROID_ID取得ユーティリティークラス
 */
public class AndroidIdUtil {

    /** ログ出力用タグ */
    private static final String TAG = AndroidIdUtil.class.getName();

    /**
     * <p>
     * 引数のContextからANDROID_IDを取得します。
     * </p>
     *
     * @param context コンテキスト
     * @return ANDROID_ID文字列
     */
    public static String getAndroidId(Context context) {
        Log.d(TAG, "Start getAndroidId");
        // Settings.Secure.getString returns null when the setting is absent, and that null is
        // passed straight back to the caller.
        String udid = Settings.Secure.getString(context.getContentResolver(),
                                                Settings.Secure.ANDROID_ID);
        Log.d(TAG, String.format("Android ID: %s", udid));
        return udid;
    }
}
