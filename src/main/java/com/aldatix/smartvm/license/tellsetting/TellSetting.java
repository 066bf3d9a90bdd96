package com.aldatix.smartvm.license.tellsetting;

import android.content.Context;

/**
 * 電話番号アプリ設定インターフェース
 */
public interface TellSetting {

    /**
     * 電話アプリを起動
     *
     * @param context アプリコンテキスト
     * @param tel 電話番号
     * @return インテントが存在しなかった場合、false
     */
    boolean startTelApp(Context context, String tel);

    /**
     * アプリがインストールされているか
     *
     * @param context アプリコンテキスト
     * @return アプリがインストールされている場合、true
     */
    boolean isAppInstalled(Context context);

    /**
     * アプリ名を返す。
     *
     * @return アプリ名
     */
    String getAppName();

    /**
     * アプリのパッケージ名を返す。
     * 標準アプリである場合、空文字を返す。
     *
     * @return 標準アプリである場合、空文字
     */
    String getAppPackageName();

}
