package com.aldatix.smartvm.license.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * スワイプメニュー付きRecyclerViewのAdapter基底クラス.
 * <p>
 * アイテムビューは{@link #onCreateItemView(ViewGroup, int)}で生成し、{@link ViewWrapper}で保持する。
 * スワイプメニューの管理（mItemManger, closeAllItems, setMode）は{@link RecyclerSwipeAdapter}が行う。
 * </p>
 *
 * @param <T> アイテムデータの型
 * @param <V> アイテムビューの型
 */
public abstract class RecyclerViewAdapterBase<T, V extends View>
        extends RecyclerSwipeAdapter<ViewWrapper<V>> {

    /** アイテムデータ */
    protected List<T> items = new ArrayList<T>();

    /**
     * コンストラクタ
     */
    public RecyclerViewAdapterBase() {
        super();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewWrapper<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        V view = onCreateItemView(parent, viewType);
        if (view.getLayoutParams() == null) {
            // 行は横幅いっぱいに表示する
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ViewWrapper<V>(view);
    }

    /**
     * アイテムビューを生成する
     *
     * @param parent   親ビュー
     * @param viewType ビュータイプ
     * @return アイテムビュー
     */
    protected abstract V onCreateItemView(ViewGroup parent, int viewType);
}
