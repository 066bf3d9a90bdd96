package com.aldatix.smartvm.license.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView用のViewHolder. アイテムビューをそのまま保持する.
 *
 * @param <V> アイテムビューの型
 */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    /** アイテムビュー */
    private V view;

    /**
     * コンストラクタ
     *
     * @param itemView アイテムビュー
     */
    public ViewWrapper(V itemView) {
        super(itemView);
        view = itemView;
    }

    /**
     * アイテムビューを取得する
     *
     * @return アイテムビュー
     */
    public V getView() {
        return view;
    }
}
