package com.aldatix.smartvm.license.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * パッケージ情報ユーティリティ.
 */
public class PackageInfoUtil {

    /** ログ出力用タグ */
    private static final String TAG = PackageInfoUtil.class.getName();

    /**
     * アプリのバージョン名を取得する.
     *
     * @param context コンテキスト
     * @return バージョン名（取得できない場合は空文字）
     */
    public static String getVersionName(Context context) {
        Log.d(TAG, "Start getVersionName");
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName: package not found", e);
        }
        return versionName;
    }
}
