/*
 * Shows the permission check layout and adds only analytics behaviour: it supplies its screen name
 * and always asks the base class to send a screen-view event. It accepts a launchByTimeLine extra
 * that defaults to false.
 */
package com.aldatix.smartvm.license.activity;

import android.os.Bundle;

import com.aldatix.smartvm.license.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_permission_check)
public class PermissionCheckActivity
    extends GaBaseActivity
{

    private static final String TAG = PermissionCheckActivity.class.getName();

    /**
     * タイムラインから起動されたか
     */
    @Extra
    public Boolean launchByTimeLine = false;

    /**
     * 初期化処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * スクリーンネーム
     */
    @Override
    protected String getScreenName()
    {
        // スクリーンネーム
        return getString(R.string.text_ga_screen_permission);
    }

    /**
     * 画面遷移イベントを送信するかの判断
     */
    @Override
    protected boolean isScreenViewFlag()
    {
        // 画面遷移イベント送信有無
        return true;
    }
}
