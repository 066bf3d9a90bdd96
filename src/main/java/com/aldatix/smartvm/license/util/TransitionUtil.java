/*
 * Builds the ActivityOptions bundle for a shared-element activity transition on API 21 and later,
 * tagging the given view with a fixed transition name; on older systems or without a view it
 * returns null.
 */
package com.aldatix.smartvm.license.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * ActivityをTransitionさせるユーティリティ
 */

public class TransitionUtil {

    /**
     * The shared view in the started activity must carry this same transition name for the element
     * to animate across.
     */
    public static final String TIMELINE_SHARED_ELEMENT_NAME = "faceIcon";

    private static final String TAG = TransitionUtil.class.getName();

    /**
     * Transition可否判定
     * OSがAPIレベル21(L)以上であればTransition可能とする。
     *
     * @return Transition可否
     */
    public static boolean canTransition() {
        Log.d(TAG, "Start canTransition");

        boolean result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        Log.d(TAG, String.format("Can transition ? : %s", Boolean.toString(result)));
        return result;
    }

    /**
     * Transition用Bundle作成
     *
     * @param activity 画面
     * @param view 変更対象のView
     * @return Transition用Bundle
     */
    @SuppressLint("NewApi")
    public static Bundle createTransitionOption(Activity activity, View view) {
        Log.d(TAG, "Start createTransitionOption");
        // Stays null on pre-Lollipop devices or for a null view; startActivity accepts null
        // options and then starts without the transition.
        Bundle bundle = null;

        if (canTransition()) {
            if (view != null) {
                view.setTransitionName(TIMELINE_SHARED_ELEMENT_NAME);
                bundle =
                        ActivityOptions
                                .makeSceneTransitionAnimation(activity, view,
                                        TIMELINE_SHARED_ELEMENT_NAME).toBundle();
            }
        }
        return bundle;
    }
}
