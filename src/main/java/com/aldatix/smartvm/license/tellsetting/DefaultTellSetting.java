/*
 * Opens the platform dial screen for a number and acts as the fallback that the other dial-app
 * settings use. startTelApp builds an ACTION_DIAL intent on a tel: URI. Only when IntentCheckUtil
 * finds a handler does it send an analytics button event and start the activity. Because
 * getAppPackageName returns an empty name, isAppInstalled reports the dialer as installed without
 * running the intent check.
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
 * 標準の電話アプリ設定
 */
public class DefaultTellSetting implements TellSetting {

    private static final String TAG = DefaultTellSetting.class.getName();

    /** アプリ名 */
    public static final String appName = "電話";

    /** 起動用のアクション名 */
    public static final String actionName = Intent.ACTION_DIAL;

    /** 起動用のURIスキーム */
    public static final String schemeName = "tel:";

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean startTelApp(Context context, String tel) {
        Log.d(TAG, "Start startTelApp");
        // 指定された電話番号を起動アプリに渡す
        boolean isStart = false;
        // For tel "0312345678", param is "tel:0312345678"; the number is inserted as given, and a
        // null tel becomes "tel:null".
        String param = String.format("%s%s", schemeName, tel);
        Intent intent = new Intent(actionName, Uri.parse(param));
        // NEW_TASK lets the dial screen start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 暗黙的インテントが存在するかチェックする
        if (IntentCheckUtil.isImplicitIntet(context, intent)) {
            // google analytics イベントを送信する
            GoogleAnalyticsUtil gaUtil = GoogleAnalyticsUtil_.getInstance_(context);
            // The event goes out before the launch, and its last argument repeats the tel button
            // label rather than appName.
            gaUtil.sendButtonEventWithTelApp(context.getString(R.string.text_ga_screen_message),
                    context.getString(R.string.text_ga_button_tel),
                    context.getString(R.string.text_ga_button_tel));

            // 暗黙的インテントが存在する場合のみアプリを起動
            isStart = true;

            // Reached only after a handler was found, so a missing dialer yields false instead of
            // an ActivityNotFoundException.
            context.startActivity(intent, null);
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
        // This intent is only resolved, never started.
        Intent intent = new Intent(actionName, Uri.parse(schemeName + telephoneNumber));
        // 標準である為暗黙的インテントを使用
        boolean isInstalled = TextUtils.isEmpty(getAppPackageName())
                || IntentCheckUtil.isImplicitIntet(context, intent);

        Log.d(TAG, String.format("%s is %s", appName, (isInstalled) ? "installed" : "not installed"));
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
        // 標準アプリである為パッケージ名は空文字
        return "";
    }
}
