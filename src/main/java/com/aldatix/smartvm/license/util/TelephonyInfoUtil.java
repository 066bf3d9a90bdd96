/*
 * Reads SIM, line and device identifiers from the platform TelephonyManager, returning a fallback
 * value instead when the READ_PHONE_STATE permission is not granted. Every public getter asks
 * getTelephonyManager for a manager and either passes the TelephonyManager value through unchanged
 * or keeps its default: an empty string for text values and -1 for the SIM state.
 */
package com.aldatix.smartvm.license.util;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.aldatix.smartvmcommonlib.util.PermissionUtil;

/**
 * 電話情報ユーティリティ
 */

public class TelephonyInfoUtil {

    private static final String TAG = TelephonyInfoUtil.class.getName();

    /**
     * TelephonyManager取得
     *
     * @param context コンテキスト
     * @return TelephonyManager(権限がない場合はnull)
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        Log.d(TAG, "Start getTelephonyManager");

        // Returns null rather than a manager when READ_PHONE_STATE is missing, which lets each
        // getter skip the platform call; the permission is checked on every call, so a grant given
        // later takes effect at once.
        return PermissionUtil.isGrantedPermission(context, Manifest.permission.READ_PHONE_STATE)
                ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)
                : null;
    }

    /**
     * 電話番号を取得する
     *
     * @param context コンテキスト
     * @return 電話番号
     */
    public static String getLine1Number(Context context) {
        Log.d(TAG, "Start getLine1Number");
        // The empty default only covers a missing permission; with permission the platform value
        // is returned as is, and TelephonyManager can return null for the line number, so callers
        // should handle both.
        String line1Number = "";

        TelephonyManager tm = getTelephonyManager(context);
        if (tm != null) {
            line1Number = tm.getLine1Number();
        }

        return line1Number;
    }

    /**
     * IMEIを取得する
     *
     * @param context コンテキスト
     * @return IMEI
     */
    public static String getDeviceId(Context context) {
        Log.d(TAG, "Start getDeviceId");
        String deviceId = "";

        TelephonyManager tm = getTelephonyManager(context);
        if (tm != null) {
            deviceId = tm.getDeviceId();
        }

        return deviceId;
    }

    /**
     * SIM国を取得する
     *
     * @param context コンテキスト
     * @return SIM国コード
     */
    public static String getSimCountryIso(Context context) {
        Log.d(TAG, "Start getSimCountryIso");
        String simCountryIso = "";

        TelephonyManager tm = getTelephonyManager(context);
        if (tm != null) {
            simCountryIso = tm.getSimCountryIso();
        }

        return simCountryIso;
    }

    /**
     * SIMオペレータの値を取得する
     *
     * @param context コンテキスト
     * @return SIMオペレータ
     */
    public static String getSimOperator(Context context) {
        Log.d(TAG, "Start getSimOperator");
        String simOperator = "";

        TelephonyManager tm = getTelephonyManager(context);
        if (tm != null) {
            simOperator = tm.getSimOperator();
        }

        return simOperator;
    }

    /**
     * SIMオペレータ名を取得する
     *
     * @param context コンテキスト
     * @return SIMオペレータ名
     */
    public static String getSimOperatorName(Context context) {
        Log.d(TAG, "Start getSimOperatorName");
        String simOperatorName = "";

        TelephonyManager tm = getTelephonyManager(context);
        if (tm != null) {
            simOperatorName = tm.getSimOperatorName();
        }

        return simOperatorName;
    }

    /**
     * SIMシリアルナンバーを取得する
     *
     * @param context コンテキスト
     * @return SIMシリアルナンバー
     */
    public static String getSimSerialNumber(Context context) {
        Log.d(TAG, "Start getSimSerialNumber");
        String simSerialNumber = "";

        TelephonyManager tm = getTelephonyManager(context);
        if (tm != null) {
            simSerialNumber = tm.getSimSerialNumber();
        }

        return simSerialNumber;
    }

    /**
     * SIMの状態を取得する
     *
     * @param context コンテキスト
     * @return SIMの状態(取得できない場合は-1)
     */
    public static int getSimState(Context context) {
        Log.d(TAG, "Start getSimState");
        // -1 lies outside the TelephonyManager SIM_STATE constants, which start at 0, so callers
        // can tell a missing permission from SIM_STATE_UNKNOWN.
        int simState = -1;

        TelephonyManager tm = getTelephonyManager(context);
        if (tm != null) {
            simState = tm.getSimState();
        }

        return simState;
    }

    /**
     * 音声メールの電話番号を取得する
     *
     * @param context コンテキスト
     * @return 音声メールの電話番号
     */
    public static String getVoiceMailNumber(Context context) {
        Log.d(TAG, "Start getVoiceMailNumber");
        String voiceMailNumber = "";

        TelephonyManager tm = getTelephonyManager(context);
        if (tm != null) {
            voiceMailNumber = tm.getVoiceMailNumber();
        }

        return voiceMailNumber;
    }

}
