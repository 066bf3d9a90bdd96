package com.aldatix.smartvm.license.util;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

/**
 * 通知ユーティリティ.
 */
public class NotificationUtil {

    /** ログ出力用タグ */
    private static final String TAG = NotificationUtil.class.getName();

    /**
     * 通知を表示する（同じIDの通知は置き換える）.
     *
     * @param context      コンテキスト
     * @param id           通知ID
     * @param notification 通知
     */
    public static void notify(Context context, int id, Notification notification) {
        Log.d(TAG, String.format("Start notify: %d", id));
        NotificationManagerCompat.from(context).notify(id, notification);
    }

    /**
     * このアプリの通知を全て消す.
     *
     * @param context コンテキスト
     */
    public static void clearAllNotification(Context context) {
        Log.d(TAG, "Start clearAllNotification");
        NotificationManagerCompat.from(context).cancelAll();
    }
}
