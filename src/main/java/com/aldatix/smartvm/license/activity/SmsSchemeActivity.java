/*
 * Handles a view-action deep link by reading its messageId query parameter and opening the
 * timeline at that message. Intents with any other action finish at once. A missing data URI or an
 * unparsable ID falls back to opening the timeline without an ID. No screen-view event is sent.
 */
package com.aldatix.smartvm.license.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_sms_scheme)
public class SmsSchemeActivity
    extends GaBaseActivity
{
    private static final String TAG = SmsSchemeActivity.class.getName();

    /**
     * 起動時の初期化処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * ビューの生成処理
     */
    @AfterViews
    public void initView()
    {
        Log.d(TAG, "Start initView");

        Intent intent = getIntent();
        // アクセスされたのがスキームアクセスであることを確認
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            finish();
            return;
        }

        try {
            // This throws if the intent carries no data URI, and that case also lands in the catch
            // below.
            String strMessageId = intent.getData().getQueryParameter("messageId");
            // messageIdが空じゃない場合のみタイムラインをメッセージIDを指定して起動します。
            if (!TextUtils.isEmpty(strMessageId)) {
                // A blank or missing parameter starts nothing, and the activity just closes. For
                // example, messageId=42 starts the timeline at ID 42, while messageId=abc throws
                // NumberFormatException and takes the fallback.
                long messageId = Long.parseLong(strMessageId);
                Log.d(TAG, String.format("Start message ID:%d", messageId));

                // MessageIDが指定されている場合のみ、メッセージIDを指定して起動します。
                TimeLineActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).messageId(messageId).start();
            }
        } catch (Exception e) {
            Log.e(TAG, "Scheme open message failed", e);
            // エラーの時はIDを設定せずに起動するようにします。
            TimeLineActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        } finally {
            // Runs on every path through the try, including the fallback, so this screen never
            // stays open after handing off.
            finish();
        }
    }

    /**
     * スクリーンネーム
     */
    @Override
    protected String getScreenName()
    {
        return getString(R.string.text_ga_screen_sms_scheme);
    }

    /**
     * 画面遷移イベントを送信するかの判断
     */
    @Override
    protected boolean isScreenViewFlag()
    {
        return false;
    }
}
