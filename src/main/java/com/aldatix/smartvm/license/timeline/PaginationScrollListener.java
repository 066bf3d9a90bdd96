/*
 * Scroll listener for the message list. On each scroll event it closes every swipe menu, and when
 * the user scrolls down near the end of the list it calls onLoadMore so a subclass can fetch the
 * next page. It does nothing unless the RecyclerView's adapter is a MessageAdapter.
 */
package com.aldatix.smartvm.license.timeline;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {
    private static final String TAG = PaginationScrollListener.class.getName();

    /**
     * 表示されている最後のビューのインデックス
     * ユーザがこの行に達したかチェックします。
     */
    private static final int visibleThreshold = 5;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * コンストラクタ
     */
    public PaginationScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // アダプター
        MessageAdapter adapter = null;
        if (recyclerView.getAdapter() instanceof MessageAdapter) {
            adapter = (MessageAdapter) recyclerView.getAdapter();
        }

        // スクロール時混乱を避けるために
        // スクロール時すべてのスワイプメニューを閉じる
        if (adapter != null) {
            adapter.closeAllItems();

            // クライアントアダプターのビュー限界が達する時。loadMore()メソッドを呼び出す
            final int visibleItemCount = recyclerView.getChildCount();
            final int totalItemCount = mLinearLayoutManager.getItemCount();
            final int firstVisibleItemPos = mLinearLayoutManager.findFirstVisibleItemPosition();

            // Only downward scrolls are checked. For example, with 40 items, 10 children and the
            // first visible row at 25: 40 - 10 = 30 <= 25 + 5, so onLoadMore runs. It runs again
            // on each such event until isLoading is true, that is, until the last entry is null.
            if (dy > 0) {
                if (!adapter.isLoading()
                        && ((totalItemCount - visibleItemCount) <= (firstVisibleItemPos + visibleThreshold))) {
                    onLoadMore();
                }
            }
        }
    }

    /**
     * 次ページのデータをロードしたいときに呼び出される。
     * このメソッドは、画面データのロードするためにオーバーライドされるべき。
     */
    public abstract void onLoadMore();
}
