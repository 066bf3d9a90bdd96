/*
 * Drives a RecyclerView of greeting rows with swipe menus for delete and rename. Rows are built
 * from the inherited items list, and user actions are forwarded to a GreetingItemListener along
 * with the row's position and data model. Taps come from a touch listener that is added on attach
 * and removed on detach. Swipe buttons arrive through per-row listeners set in onBindViewHolder. A
 * set of positions marks rows that show a progress bar, and each bind reads it again. Methods that
 * change the list are synchronized on the adapter and take a flag for whether to send change
 * notifications.
 */
package com.aldatix.smartvm.license.greeting;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SwipeLayout;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.timeline.ItemViewBase;
import com.aldatix.smartvm.license.timeline.RecyclerItemClickListener;
import com.aldatix.smartvm.license.timeline.RecyclerViewAdapterBase;
import com.aldatix.smartvm.license.timeline.ViewWrapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * あいさつAdapter
 */
@EBean
public class GreetingAdapter extends RecyclerViewAdapterBase<GreetingItemDataModel, ItemViewBase> {

    private static final String TAG = GreetingAdapter.class.getName();

    /**
     * リスナインターフェース
     */
    public interface GreetingItemListener {

        /**
         * アイテムクリック
         *
         * @param position  アイテム表示順
         * @param view      アイテムビュー
         * @param itemModel アイテムモデル
         */
        public void onClickGreetingItem(int position, View view,
                                        GreetingItemDataModel itemModel);

        /**
         * 削除メニュー
         *
         * @param position  アイテム表示順
         * @param view      アイテムビュー
         * @param itemModel アイテムモデル
         */
        public void onClickSwipeMenuDelete(int position, SwipeLayout view,
                                           GreetingItemDataModel itemModel);

        /**
         * もじかえメニュー
         *
         * @param position  アイテム表示順
         * @param view      アイテムビュー
         * @param itemModel アイテムのデータモデル
         */
        public void onClickSwipeMenuRename(int position, SwipeLayout view,
                                           GreetingItemDataModel itemModel);

    }

    /** 参照コンテキスト */
    @RootContext
    Context context;

    /** ViewType */
    protected final int TYPE_VIEW_ITEM = 1; // item

    /** ProgressBar表示ポジション */
    protected Set<Integer> mShowProgPositions = new HashSet<>();

    /** RecyclerViewのView*/
    private RecyclerView recyclerView = null;

    /** アダプタリスナ */
    private GreetingItemListener listener = null;

    /** アイテムクリックリスナ */
    private RecyclerItemClickListener itemClickListener = null;

    /**
     * コンストラクタ
     *
     * @param context 参照コンテキスト
     */
    public GreetingAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * あいさつデータモデルを取得します
     *
     * @return あいさつデータモデルのリスト
     */
    public synchronized List<GreetingItemDataModel> getGreetingList() {
        Log.d(TAG, "Start getGreetingList");
        // This returns the adapter's own list, so a caller that changes it must also send the
        // matching notification itself.
        return items;
    }

    /**
     * 指定したデータをアイテムに追加
     *
     * @param addDatas 追加GreetingDataリスト
     * @param notify   通知フラグ
     */
    public synchronized void addListData(List<GreetingItemDataModel> addDatas,
                                         boolean notify) {
        Log.d(TAG, "Start addListData");
        items.addAll(addDatas);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * 指定したデータをアイテムに追加
     *
     * @param addData 追加データ
     * @param notify  通知フラグ
     */
    public synchronized void addData(GreetingItemDataModel addData,
                                     boolean notify) {
        Log.d(TAG, "Start addData");
        items.add(addData);
        if (notify) {
            // The new item is always appended, so the insertion notice is for the last index, size
            // minus one.
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * アイテムをすべて削除する
     *
     * @param notify 通知フラグ
     */
    public synchronized void clearListData(boolean notify) {
        Log.d(TAG, "Start clearListData");
        items.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * データを更新します
     *
     * @param data 更新されたデータ
     */
    public synchronized void updateData(GreetingItemDataModel data) {
        Log.d(TAG, "Start updateData");
        // indexOf uses GreetingItemDataModel.equals, which compares ids only, so a new object with
        // the same id replaces the old one in place.
        int index = items.indexOf(data);
        if (index != -1) {
            items.set(index, data);
            // The data is passed as the payload for a partial rebind of that single row.
            notifyItemChanged(index, data);
        }
    }

    /**
     * 指定したデータを削除します
     *
     * @param skipSwipeLayout 表示中のスワイプ管理から除外するSwipeLayout（null可）
     * @param position        削除アイテム位置
     * @param notify          通知フラグ
     */
    public synchronized void deleteData(@Nullable SwipeLayout skipSwipeLayout,
                                        int position, boolean notify) {
        Log.d(TAG, "Start deleteData");
        // 表示中のスワイプレイアウトから除外する
        mItemManger.removeShownLayouts(skipSwipeLayout);
        try {
            items.remove(position);
            if (notify) {
                // The range change rebinds every row after the removed one, so their swipe
                // listeners pick up their new positions.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteData: item remove error", e);
        }
    }

    /**
     * 指定した最終データを削除します
     *
     * @param skipSwipeLayout 表示中のスワイプ管理から除外するSwipeLayout（null可）
     * @param notify          通知フラグ
     */
    public synchronized void deleteLastData(@Nullable SwipeLayout skipSwipeLayout, boolean notify) {
        Log.d(TAG, "Start deleteLastData");
        // On an empty list this passes -1, which ends in the logged exception in deleteData and
        // not in a crash.
        deleteData(skipSwipeLayout, items.size() - 1, notify);
    }

    /**
     * リスナ設定
     *
     * @param l リスナ
     */
    public void setListener(GreetingItemListener l) {
        listener = l;
    }

    /**
     * 要素のタイプを返します
     *
     * @param position インデックス番号
     * @return タイプ
     */
    @Override
    public synchronized int getItemViewType(int position) {
        // Every row uses the same view type, so onCreateItemView always builds a GreetingView.
        return TYPE_VIEW_ITEM;
    }

    /**
     * RecyclerViewへのアタッチ時にアイテムクリックリスナを登録します
     *
     * @param recyclerView RecyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Taps are picked up by a touch listener on the RecyclerView rather than by click
        // listeners on each row, and clickItem maps them back to data.
        itemClickListener = new RecyclerItemClickListener(context,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        clickItem(view, position);
                    }
                });
        this.recyclerView.addOnItemTouchListener(itemClickListener);
    }

    /**
     * RecyclerViewからのデタッチ時にアイテムクリックリスナを解除します
     *
     * @param recyclerView RecyclerView
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (itemClickListener != null) {
            // recyclerView is cleared afterwards, and clickItem, deleteItem and renameItem check
            // it to ignore events that arrive after detach.
            this.recyclerView.removeOnItemTouchListener(itemClickListener);
        }
        this.recyclerView = null;
    }

    /**
     * ItemView作成時
     * あいさつアイテムのView作成
     *
     * @param parent   親ViewGroup
     * @param viewType ViewType
     * @return 作成されたView
     */
    @Override
    protected ItemViewBase onCreateItemView(ViewGroup parent, int viewType) {
        Log.d(TAG, "Start onCreateItemView");
        return GreetingView_.build(context);
    }

    /**
     * Viewに値をバインド
     *
     * @param holder holder
     * @param position インデックス値
     */
    @Override
    public synchronized void onBindViewHolder(ViewWrapper<ItemViewBase> holder, final int position) {
        Log.d(TAG, "Start onBindViewHolder");
        // スワイプアクション適応
        // GreetingItem
        if (holder.getView() instanceof GreetingView) {
            // The position captured in the final variable below is the one at bind time; it stays
            // correct only because removals rebind the rows that follow.
            final GreetingView view = (GreetingView) (holder.getView());
            // あいさつアイテム
            final GreetingItemDataModel data = items.get(position);
            // 表示
            view.bind(data);

            view.setSwipeListener(new GreetingView.SwipeItemListener() {

                @Override
                public void onClose(SwipeLayout view) {
                    // nop
                }

                @Override
                public void onUpdate(SwipeLayout view, int leftOffset, int topOffset) {
                    // nop
                }

                @Override
                public void onStartOpen(SwipeLayout view) {
                    // nop
                }

                @Override
                public void onOpen(SwipeLayout view) {
                    // nop
                }

                @Override
                public void onStartClose(SwipeLayout view) {
                    // nop
                }

                @Override
                public void onHandleRelease(SwipeLayout view, float xvel, float yvel) {
                    // nop
                }

                @Override
                public void onClickDelete(SwipeLayout view) {
                    deleteItem(view, position);
                }

                @Override
                public void onClickRename(SwipeLayout view) {
                    renameItem(view, position);
                }

            });

            // A row can be recycled from a marked position, so visibility is set in both branches.
            if (mShowProgPositions.contains(position)) {
                view.setProgressVisibility(View.VISIBLE);
            } else {
                view.setProgressVisibility(View.GONE);
            }
            // スワイプ管理にViewを登録
            mItemManger.bindView(view, position);
        }
    }

    /**
     * Swipe対象のレイアウトリソースIDを指定します。
     *
     * @param position 表示位置
     * @return リソースID
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // swipeLayoutのIDを返す
        return R.id.swipeLayout_greeting;
    }

    /**
     * アイテムが押下された
     *
     * @param view アイテム
     * @param position 表示位置
     */
    private synchronized void clickItem(View view, int position) {
        Log.d(TAG, "Start clickItem");
        if (recyclerView != null && view instanceof GreetingView) {
            try {
                GreetingView itemView = (GreetingView) view;
                // スワイプメニューが閉じている場合
                if (listener != null && !itemView.isSwipeMenuOpen()) {
                    // データモデル
                    final GreetingItemDataModel data = items.get(position);
                    // リスナに通知
                    listener.onClickGreetingItem(position, view, data);
                }
            } catch (Exception e) {
                Log.e(TAG, "clickItem: error", e);
            }
        }
    }

    /**
     * あいさつアイテムの削除が選択された
     *
     * @param view スワイプ対象ビュー
     * @param position 表示位置
     */
    private synchronized void deleteItem(SwipeLayout view, int position) {
        Log.d(TAG, "Start deleteItem");
        // スワイプを全て閉じる
        closeAllItems();

        if (recyclerView != null
                && listener != null) {
            // データモデル
            final GreetingItemDataModel data = items.get(position);
            // リスナに通知
            listener.onClickSwipeMenuDelete(position, view, data);
        }
    }

    /**
     * あいさつアイテムの名前変更が選択された
     *
     * @param view スワイプ対象ビュー
     * @param position 表示位置
     */
    private synchronized void renameItem(SwipeLayout view, int position) {
        Log.d(TAG, "Start renameItem");
        // スワイプを全て閉じる
        closeAllItems();

        if (recyclerView != null
                && listener != null) {
            // データモデル
            final GreetingItemDataModel data = items.get(position);
            // リスナに通知
            listener.onClickSwipeMenuRename(position, view, data);
        }
    }

    /**
     * 指定IDのあいさつを選択状態にする
     *
     * @param selectListId 選択ID
     */
    public synchronized void changeSelect(long selectListId) {
        for (GreetingItemDataModel item : items) {
            // Exactly the items with a matching id become selected and all others are cleared; for
            // ids 1, 2, 3 and selectListId 2, only the second item ends up with select true.
            if (item.id == selectListId) {
                item.select = true;
            } else {
                item.select = false;
            }
        }

        // A full rebind is needed because the previously selected row can be anywhere in the list.
        notifyItemRangeChanged(0, items.size());
    }

    /**
     * 指定IDのあいさつ名を変更する
     *
     * @param changeId 変更ID
     * @param name     あいさつ名
     */
    public synchronized void changeName(long changeId, String name) {
        for (GreetingItemDataModel item : items) {
            if (item.id == changeId) {
                item.name = name;
                // updateData finds the same object by id and rebinds just that row; the break
                // stops at the first match.
                updateData(item);
                // 更新は個別に
                break;
            }
        }
    }

    /**
     * 指定IDのあいさつを削除し、選択中だった場合は標準のあいさつを選択する
     *
     * @param deleteId    削除ID
     * @param swipeLayout スワイプ対象ビュー
     */
    public synchronized void changeDeleteData(long deleteId, SwipeLayout swipeLayout) {
        boolean changeSelect = false;
        for (GreetingItemDataModel item : items) {
            if (item.id == deleteId) {
                // 選択状態の場合
                int position = items.indexOf(item);
                changeSelect = item.select;
                // A selected row is removed without the range change, because the full rebind
                // below covers every row anyway.
                if (changeSelect) {
                    deleteData(swipeLayout, position, false);
                    notifyItemRemoved(position);
                } else {
                    deleteData(swipeLayout, position, true);
                }
                // The break is required, since the list has just been changed inside a for-each
                // loop and continuing would fail the iterator's modification check.
                break;
            }
        }
        // 選択状態の場合は、表示全体変更
        if (changeSelect) {
            for (GreetingItemDataModel item : items) {
                // The first STANDARD-type greeting takes over the selection; if there is none, no
                // item stays selected.
                if (item.type.equals(GreetingUtil.GREETING_TYPE_STANDARD)) {
                    item.select = true;
                    break;
                }
            }
            notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * プログレス表示
     *
     * @param pos    プログレスを表示するアイテムのポジション
     * @param isNotify  通知フラグ
     */
    public void visibleProgress(int pos, boolean isNotify) {
        Log.d(TAG, "Start setProgressVisibility");
        // Adding a position that is already marked does nothing and sends no notification.
        if (!mShowProgPositions.contains(pos)) {
            mShowProgPositions.add(pos);
            if (isNotify) {
                // 全アイテム更新
                notifyItemRangeChanged(0, items.size());
            }
        }
    }

    /**
     * プログレス非表示
     *
     * @param pos    プログレスを非表示にするアイテムのポジション
     * @param isNotify  通知フラグ
     */
    public void invisibleProgress(int pos, boolean isNotify) {
        Log.d(TAG, "Start invisibleProgress");
        if (mShowProgPositions.contains(pos)) {
            // pos is autoboxed, so this removes the element by value rather than by index.
            mShowProgPositions.remove(pos);
            if (isNotify) {
                // 全アイテム更新
                notifyItemRangeChanged(0, items.size());
            }
        }
    }

    /**
     * 全アイテムのプログレスを非表示にする
     */
    public void invisibleAllProgress(boolean isNotify) {
        Log.d(TAG, "Start invisibleAllProgress");
        // Everything is cleared, but views update only when isNotify causes a rebind.
        mShowProgPositions.clear();
        if (isNotify) {
            // 全アイテム更新
            notifyItemRangeChanged(0, items.size());
        }
    }

}
