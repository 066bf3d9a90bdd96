/*
 * Holds the one registry of dial-app settings, created when the class loads and keyed by the
 * string constants below. A LinkedHashMap keeps insertion order, so the default dialer is the
 * first entry the finder lists. That puts it at index 0 in the adapter, the position
 * getSelectedItem falls back to.
 */
package com.aldatix.smartvm.license.tellsetting;

import android.util.Log;

import java.util.LinkedHashMap;

/**
 * 電話番号アプリ設定データ
 */
public class TellSettingData {

    private static final String TAG = TellSettingData.class.getName();

    /** TellSetting リストのキー：電話 */
    public static final String TELL_SETTING_KEY_DEFAULT = "tel";

    /** TellSetting リストのキー：楽天でんわ */
    public static final String TELL_SETTING_KEY_RAKUTEN = "rakutendenwa";

    /** TellSetting リストのキー：フリーテルでんわ */
    public static final String TELL_SETTING_KEY_FREETEL = "freetel";

    /**
     * 電話アプリ設定リスト
     */
    private static final LinkedHashMap<String, TellSetting> tellSettingData
            = new LinkedHashMap<String, TellSetting>() {
        {
            // The order of these puts is the display order of the list.
            put(TELL_SETTING_KEY_DEFAULT, new DefaultTellSetting());
            put(TELL_SETTING_KEY_RAKUTEN, new RakutenTellSetting());
            put(TELL_SETTING_KEY_FREETEL, new FreetelTellSetting());
        }
    };

    /**
     * 電話アプリ設定リストを返す
     *
     * @return 電話アプリ設定リスト
     */
    public static LinkedHashMap<String, TellSetting> getTellSettingData() {
        Log.d(TAG, "Start getTellSettingData");
        // Returns the map itself, so changes made by a caller affect every later lookup.
        return tellSettingData;
    }

    /**
     * 電話アプリ設定リストから指定されたキーの値を返す
     *
     * @param key アプリリストのキー
     * @return 指定されたキーの値（電話アプリ設定）
     */
    public static TellSetting getSettingDataByKey(String key) {
        Log.d(TAG, "Start getSettingDataByKey");
        // Returns null for a key not in the map.
        return tellSettingData.get(key);
    }
}
