/*
 * Backs the message timeline RecyclerView with the inherited items list. In that list a null entry
 * stands for a loading row and every other entry is a message row. Callers add, update and remove
 * entries through the synchronized methods below, and each method lets them choose whether the
 * view is notified. When the adapter is attached, it installs a touch listener that turns taps
 * into clickItem calls. Each bound MessageItemView sends its delete and forward button clicks back
 * here. All three events reach the MessageListListener with the position and the entry, and a tap
 * is dropped while that row's swipe menu is open.
 */
package com.aldatix.smartvm.license.timeline;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SwipeLayout;
import com.aldatix.smartvm.license.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class MessageAdapter extends
        RecyclerViewAdapterBase<MessageTimelineDataModel, ItemViewBase> {

    private static final String TAG = MessageAdapter.class.getName();

    /**
     * type list view loading
     */
    private final int TYPE_VIEW_PROGRESS = 0;

    /**
     * type list view item
     */
    private final int TYPE_VIEW_ITEM = 1;

    /**
     * AndroidAnnotations fills this with the context the bean was created from. onCreateItemView
     * uses it to build rows, and onAttachedToRecyclerView uses it to create the click listener.
     */
    @RootContext
    Context context;

    /**
     * recyclerView
     */
    private RecyclerView recyclerView = null;

    /**
     * リスナー
     */
    private MessageListListener listener = null;

    /**
     * Kept so onDetachedFromRecyclerView can remove the same touch listener that was added. It is
     * replaced each time the adapter is attached.
     */
    private RecyclerItemClickListener itemClickListener = null;

    /**
     * コンストラクタ
     */
    public MessageAdapter() {
        super();
    }

    /**
     * Returns the inherited items list itself, not a copy. Changes a caller makes to it skip the
     * synchronized methods and tell the view nothing.
     */
    public synchronized List<MessageTimelineDataModel> getMessageList() {
        Log.d(TAG, "Start getMessageList");
        return items;
    }

    /**
     * add list data
     *
     * @param list
     */
    public synchronized void addListData(List<MessageTimelineDataModel> list,
                                         boolean isNotify) {
        Log.d(TAG, "Start addListData");
        // Appends the entries in the given order after any existing ones. With isNotify false the
        // view is not told, so the caller has to notify before the list is laid out again.
        items.addAll(list);

        // アダプターのデータリストを更新
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * add data
     *
     */
    public synchronized void addData(final MessageTimelineDataModel item,
                                     boolean isNotify) {
        Log.d(TAG, "Start addData");
        // A null item is accepted and becomes a loading row; getItemViewType and isLoading both
        // look for these.
        items.add(item);

        // アダプターのデータリストを更新
        if (isNotify) {
            // The new entry is always last, so its index is size - 1. For example, adding to a
            // list of 3 entries makes the size 4 and reports an insertion at index 3.
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * clear data
     */
    public synchronized void clearListData(boolean isNotify) {
        Log.d(TAG, "Start clearListData");
        items.clear();
        // アダプターのデータリストを更新
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * update data
     *
     */
    public synchronized void updateData(
            final MessageTimelineDataModel item) {
        Log.d(TAG, "Start updateData");
        // indexOf relies on MessageTimelineDataModel.equals, which compares only messageId. A new
        // object carrying the same messageId therefore replaces the old entry. An item with no
        // match is ignored and nothing is notified.
        final int index = items.indexOf(item);
        if (index != -1) {
            items.set(index, item);
            notifyItemChanged(index, item);
        }
    }

    /**
     * delete data
     */
    public synchronized void deleteData(@Nullable final SwipeLayout layout,
                                        final int position, final boolean isNotify) {
        Log.d(TAG, "Start deleteData");
        // removeShownLayouts runs before the removal, so it happens even when the removal below
        // throws.
        mItemManger.removeShownLayouts(layout);
        try {
            // Removes by index. An out-of-range position, such as -1 from an empty list, throws;
            // the exception is caught and logged below and the list stays unchanged.
            items.remove(position);
            if (isNotify) {
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size());
            }
        } catch (final Exception e) {
            Log.e(TAG, "deleteData: item remove error", e);
        }
    }

    /**
     * delete last data
     */
    public synchronized void deleteLastData(@Nullable final SwipeLayout layout,
                                            final boolean isNotify) {
        Log.d(TAG, "Start deleteLastData");
        // On an empty list this gives -1, which deleteData's catch absorbs. When the last entry is
        // the null loading row, this call removes it.
        final int position = items.size() - 1;
        deleteData(layout, position, isNotify);
    }

    public synchronized MessageTimelineDataModel getDataByMessageId(
            final long messageId) {
        Log.d(TAG, "Start getDataByMessageId");
        MessageTimelineDataModel found = null;
        // Linear scan that returns the first entry with a matching messageId, or null when none
        // matches. Null loading entries are skipped.
        for (final MessageTimelineDataModel item : items) {
            if (item != null && item.messageDataModel.messageId == messageId) {
                found = item;
                break;
            }
        }
        return found;
    }

    public synchronized List<MessageTimelineDataModel> getDataListByNumber(
            final String number) {
        Log.d(TAG, "Start getDataListByNumber");
        final List<MessageTimelineDataModel> ret = new ArrayList<MessageTimelineDataModel>();
        // Collects every non-null entry whose number equals the argument, in list order. The
        // result is a new list, so changing it leaves items untouched, and it is empty when
        // nothing matches.
        for (final MessageTimelineDataModel item : items) {
            if (item != null && item.messageDataModel.number.equals(number)) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * set listener
     */
    public void setListener(final MessageListListener listener) {
        // Not synchronized. With no listener set, taps report nothing, and the delete and forward
        // buttons only close the open menus.
        this.listener = listener;
    }

    /**
     * ロード行かチェック
     *
     */
    public synchronized boolean isLoading() {
        Log.d(TAG, "Start isLoading");
        // An empty list counts as not loading. Otherwise the list is loading only while its last
        // entry is null, so the loading row has to stay last for this check to see it.
        if (items.isEmpty()) {
            return false;
        }
        return items.get(items.size() - 1) == null;
    }

    /**
     * get view type
     */
    @Override
    public synchronized int getItemViewType(int position) {
        // Null entries get the progress type and all other entries get the item type.
        // onCreateItemView picks the view class from this value.
        return (items.get(position) != null) ? TYPE_VIEW_ITEM
                : TYPE_VIEW_PROGRESS;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The attached RecyclerView is kept for two reasons: the detach step removes the listener
        // from it, and clickItem, deleteItem and forwardItem check it to tell whether the adapter
        // is still attached.
        this.recyclerView = recyclerView;

        // リスナー
        itemClickListener = new RecyclerItemClickListener(context,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(final View view, final int position) {
                        // Every tap on a row arrives here with the touched child view and its
                        // position.
                        clickItem(view, position);
                    }
                });
        this.recyclerView.addOnItemTouchListener(itemClickListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // リスナー
        if (itemClickListener != null) {
            // Removes the listener from the same RecyclerView it was added to, then clears the
            // field. After that, clickItem, deleteItem and forwardItem report nothing.
            this.recyclerView.removeOnItemTouchListener(itemClickListener);
        }
        this.recyclerView = null;
    }

    /**
     * on create view holder
     */
    @Override
    protected ItemViewBase onCreateItemView(ViewGroup parent, int viewType) {
        Log.d(TAG, "Start onCreateItemView");
        ItemViewBase view = null;
        // Type 1 builds a message row and any other value builds a progress row. Both go through
        // the build factories, so their layouts are inflated before the view is returned.
        if (viewType == TYPE_VIEW_ITEM) {
            view = MessageItemView_.build(context);
        } else {
            view = ProgressItemView_.build(context);
        }
        return view;
    }

    /**
     * on bind view holder
     */
    @Override
    public synchronized void onBindViewHolder(
            final ViewWrapper<ItemViewBase> holder, final int position) {
        Log.d(TAG, "Start onBindViewHolder");

        // Progress rows carry no data, so only MessageItemView holders are bound; their entry is
        // read by position.
        if (holder.getView() instanceof MessageItemView) {
            final MessageItemView view = (MessageItemView) holder.getView();
            final MessageTimelineDataModel messageDataModel = items
                    .get(position);
            view.bind(messageDataModel);
            // スワイプリスナー
            view.setSwipeListener(new MessageItemView.SwipeItemListener() {
                @Override
                public void onClose(SwipeLayout layout) {
                    Log.d(TAG, "Start onClose");
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset,
                                     int topOffset) {
                    Log.d(TAG, "Start onUpdate");
                }

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    Log.d(TAG, "Start onStartOpen");
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    Log.d(TAG, "Start onOpen");
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                    Log.d(TAG, "Start onStartClose");
                }

                @Override
                public void onHandleRelease(SwipeLayout layout, float xvel,
                                            float yvel) {
                    Log.d(TAG, "Start onHandleRelease");
                }

                @Override
                public void onClickDelete(SwipeLayout layout) {
                    Log.d(TAG, "Start onClickDelete");
                    deleteItem(layout, position);
                }

                @Override
                public void onClickForward(SwipeLayout layout) {
                    Log.d(TAG, "Start onClickForward");
                    forwardItem(layout, position);
                }
            });

            // スワイプメニュー管理
            mItemManger.bindView(view, position);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns the id of the SwipeLayout inside each message row, the same id MessageItemView
        // binds, whatever the position.
        return R.id.swipeLayout;
    }

    /**
     * click ui list item
     */
    private synchronized void clickItem(View view, int position) {
        Log.d(TAG, "Start clickItem");
        // Nothing is reported when the adapter is detached or the tapped view is a progress row. A
        // tap is also dropped while that row's swipe menu is open. Exceptions from the lookup,
        // such as an out-of-range position, are caught and logged.
        if (recyclerView != null && view instanceof MessageItemView) {
            try {
                final MessageItemView messageItemView = (MessageItemView) view;
                if (listener != null && !messageItemView.isSwipeMenuOpen()) {
                    final MessageTimelineDataModel messageDataModel = items.get(position);
                    listener.onClickMessageListItem(position, view, messageDataModel);
                }
            } catch (Exception e) {
                Log.e(TAG, "clickItem: error", e);
            }
        }
    }

    /**
     * delete item
     */
    private synchronized void deleteItem(final SwipeLayout layout,
                                         final int position) {
        Log.d(TAG, "Start deleteItem");

        // スワイプメニューを閉じる
        closeAllItems();

        // Every swipe menu is closed first, even when nothing is reported because the adapter is
        // detached or has no listener. The entry is then read at the position captured when the
        // row was bound.
        if (recyclerView != null && listener != null) {
            final MessageTimelineDataModel messageDataModel = items
                    .get(position);
            listener.onClickSwipeMenuDelete(position, layout, messageDataModel);
        }
    }

    /**
     * forward item
     */
    private synchronized void forwardItem(final SwipeLayout layout,
                                          final int position) {
        Log.d(TAG, "Start forwardItem");

        // スワイプメニューを閉じる
        closeAllItems();

        // Same flow as deleteItem: menus close first, then the listener receives the entry at the
        // position captured at bind time.
        if (recyclerView != null && listener != null) {
            final MessageTimelineDataModel messageDataModel = items
                    .get(position);
            listener.onClickSwipeMenuForward(position, layout, messageDataModel);
        }
    }

    /**
     * Receives the three row events. Each callback gets the position, the tapped view or the row's
     * SwipeLayout, and the entry at that position.
     */
    public interface MessageListListener {

        void onClickMessageListItem(final int position, final View view,
                                    final MessageTimelineDataModel messageDataModel);

        void onClickSwipeMenuDelete(final int position, final SwipeLayout layout,
                                    final MessageTimelineDataModel messageDataModel);

        void onClickSwipeMenuForward(final int position, final SwipeLayout layout,
                                     final MessageTimelineDataModel messageDataModel);
    }
}
