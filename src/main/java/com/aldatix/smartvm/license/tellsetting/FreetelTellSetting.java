/*
 * Opens one specific third-party dialer by explicit component (appPackageName plus appClassName)
 * with ACTION_DIAL and a tel: URI. When that component does not resolve, it falls back to the
 * default setting from TellSettingData. A successful launch first sends an analytics event
 * carrying appName. isAppInstalled probes the same component, so both the install button and
 * whether the row is enabled in the list depend on that activity resolving.
 */
package com.aldatix.smartvm.license.tellsetting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;
import com.aldatix.smartvm.license.util.IntentCheckUtil;

/**
 * フリーテルアプリ設定
 */
public class FreetelTellSetting implements TellSetting {

    private static final String TAG = FreetelTellSetting.class.getName();

    /** アプリ名 */
    public static final String appName = "FREETELでんわ";

    /** 起動用のアクション名 */
    public static final String actionName = Intent.ACTION_DIAL;

    /** アプリのパッケージ名 */
    public String appPackageName = "jp.freetel.freeteldenwa.app";

    /** 起動用のクラス名 */
    public String appClassName = "jp.freetel.freeteldenwa.app.PhoneAlias";

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean startTelApp(Context context, String tel) {
        Log.d(TAG, "Start startTelApp");
        // 指定された電話番号を起動アプリに渡す
        boolean isStart = false;
        String param = String.format("tel:%s", tel);
        Uri uri = Uri.parse(param);
        Intent intent = new Intent(actionName);
        // setClassName makes the intent explicit, so only this activity is considered, not any app
        // that handles ACTION_DIAL.
        intent.setClassName(appPackageName, appClassName);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 暗黙的インテントが存在するかチェックする
        if (IntentCheckUtil.isImplicitIntet(context, intent)) {
            // google analytics イベントを送信する
            GoogleAnalyticsUtil gaUtil = GoogleAnalyticsUtil_.getInstance_(context);
            gaUtil.sendButtonEventWithTelApp(context.getString(R.string.text_ga_screen_message),
                    context.getString(R.string.text_ga_button_tel),
                    appName);

            // 暗黙的インテントが存在する場合のみアプリを起動
            isStart = true;

            context.startActivity(intent);
        } else {

            // 暗黙的インテントが存在しない場合、標準電話アプリを起動するように設定する
            TellSetting tellSetting =
                    TellSettingData.getSettingDataByKey(TellSettingData.TELL_SETTING_KEY_DEFAULT);
            // The default setting runs its own handler check, so false comes back only when
            // neither this app nor the platform dialer can take the intent.
            isStart = tellSetting.startTelApp(context, tel);
        }

        return isStart;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAppInstalled(Context context) {
        Log.d(TAG, "Start isAppInstalled");
        // 電話アプリがインストールされているかチェック
        // 0000000000を渡し暗黙的インテントでチェックする
        String telephoneNumber = "0000000000";
        String param = String.format("tel:%s", telephoneNumber);
        Uri uri = Uri.parse(param);
        Intent intent = new Intent(actionName);
        // 明示的インテントを使用
        intent.setClassName(appPackageName, appClassName);
        intent.setData(uri);
        // With a non-empty package name, the result rests entirely on the explicit component
        // resolving.
        boolean isInstalled = TextUtils.isEmpty(getAppPackageName())
                || IntentCheckUtil.isImplicitIntet(context, intent);

        Log.d(TAG,
                String.format("%s is %s", appName,
                        (isInstalled) ? "installed" : "not installed"));
        return isInstalled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAppName() {
        return appName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAppPackageName() {
        // アプリのパッケージ名を返す
        return appPackageName;
    }
}
