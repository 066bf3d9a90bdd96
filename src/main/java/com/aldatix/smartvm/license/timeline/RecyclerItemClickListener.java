package com.aldatix.smartvm.license.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerViewのアイテムのタップを通知するリスナ.
 * <p>
 * タッチイベントは消費しない（スワイプメニューのボタンなどへそのまま渡す）。
 * </p>
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * アイテムクリックリスナ
     */
    public interface OnItemClickListener {
        /**
         * アイテムがタップされた
         *
         * @param view     タップされたアイテムビュー
         * @param position アダプタ上の位置
         */
        void onItemClick(View view, int position);
    }

    /** 通知先 */
    private OnItemClickListener mListener;

    /** シングルタップ検出 */
    private GestureDetector mGestureDetector;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener 通知先
     */
    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(childView);
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(childView, position);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        // 何もしない（イベントを消費しない）
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 何もしない
    }
}
