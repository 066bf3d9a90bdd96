package com.aldatix.smartvm.license.timeline;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 縦並びリストの区切り線（テーマの android:listDivider を使用）.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public DividerItemDecoration(Context context) {
        super(context, LinearLayoutManager.VERTICAL);
    }
}
