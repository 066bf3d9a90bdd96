/*
 * Answers whether the context currently holds the given permission by comparing the support
 * library's self-permission check with the granted constant, and logs the start, the outcome and
 * the end of each check.
 */
package com.aldatix.smartvmcommonlib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

public class PermissionUtil {

    private static final String TAG = PermissionUtil.class.getName();

    /**
     * permissionが付与済みかチェックします
     *
     * @param context    コンテキスト
     * @param permission 対象パーミッション
     * @return 判定結果
     */
    public static boolean isGrantedPermission(Context context, String permission) {
        Log.d(TAG, "Start checkPermission");
        // Any result other than granted, including a denial, gives false.
        boolean result = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, String.format("Is granted ? : %s", Boolean.toString(result)));
        Log.d(TAG, "End checkPermission");
        return result;
    }
}
