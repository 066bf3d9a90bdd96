/*
 * Shows one message entry as a swipeable row with a left and a right menu, and passes the swipe
 * and button events to a single SwipeItemListener. bind fills the face icon, title, unread mark,
 * receive time and message text from a MessageTimelineDataModel, then configures the SwipeLayout.
 * The view registers itself as the layout's swipe listener. Through onOpen and onClose it tracks
 * whether the menu is open, and MessageAdapter reads this to ignore taps on open rows. The view
 * fields are filled by id in MessageItemView_, so bind works only on instances built through it.
 */
package com.aldatix.smartvm.license.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.model.MessageDataModel;
import com.aldatix.smartvm.license.util.ReceiveTimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import roboguice.RoboGuice;

@EViewGroup(R.layout.timeline_item_swipe_layout)
public class MessageItemView extends ItemViewBase implements SwipeLayout.SwipeListener {

    private static final String TAG = MessageItemView.class.getName();

    @ViewById(R.id.imageView_face_icon)
    CircleImageView faceIcon;

    @ViewById(R.id.textView_title_tile)
    TextView title;

    @ViewById(R.id.textView_message_message)
    TextView message;

    @ViewById(R.id.imageView_message_new)
    ImageView messageNew;

    @ViewById(R.id.textView_title_receive)
    TextView receiveTime;

    /**
     * Null-checked in setSwipeSetting. The delete and forward handlers pass it to the listener.
     */
    @ViewById(R.id.swipeLayout)
    SwipeLayout swipeLayout;

    @ViewById(R.id.layout_message_menu_right)
    LinearLayout swipeRightMenuLayout;

    @ViewById(R.id.layout_message_menu_left)
    LinearLayout swipeLeftMenuLayout;

    /**
     * リスナー
     */
    private SwipeItemListener listener = null;

    /**
     * スワイプメニューを開いてるかチェック
     */
    private boolean isSwipeMenuOpen = false;

    public MessageItemView(Context context) {
        super(context);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * set swipe listener
     */
    public void setSwipeListener(SwipeItemListener listener) {
        // Replaces any earlier listener. With none set, every event below is only logged.
        this.listener = listener;
    }

    public void bind(MessageTimelineDataModel timelineData) {

        // The bitmap is shown as given, so a null faceIcon leaves the icon without an image.
        faceIcon.setImageBitmap(timelineData.faceIcon);

        MessageDataModel messageData = timelineData.messageDataModel;

        title.setText(messageData.title);

        // 新着マークの表示
        if (messageData.read) {
            // INVISIBLE rather than GONE keeps the mark's space in the layout for read rows.
            messageNew.setVisibility(View.INVISIBLE);
        } else {
            messageNew.setVisibility(View.VISIBLE);
        }
        // 受信日時
        String strReceive = ReceiveTimeUtil.getReceivedStr(messageData.receiveTime, getContext());
        // The text is built by ReceiveTimeUtil from the receive time and this view's context.
        receiveTime.setText(strReceive);

        message.setText(messageData.message);

        // スワイプ設定
        this.setSwipeSetting();
    }

    @AfterInject
    public void injectRoboGuiceDependencies() {
        // Lets RoboGuice inject this view's members. MessageItemView_ calls it from init_ in each
        // constructor.
        RoboGuice.getInjector(getContext()).injectMembers(this);
    }

    /**
     * スワイプ設定
     */
    private void setSwipeSetting() {
        Log.d(TAG, "Start setSwipeSetting");
        // Runs on every bind because rows are reused. If the layout has no swipeLayout, nothing is
        // configured.
        if (swipeLayout != null) {
            // メニューを引き出すモード
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            // 右
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeRightMenuLayout);
            // 左
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLeftMenuLayout);

            // リスナー
            swipeLayout.removeSwipeListener(this);
            // Removing first keeps a reused row from registering itself twice, which would deliver
            // every swipe event twice.
            swipeLayout.addSwipeListener(this);

            // Setting a click listener makes the surface view clickable; the handler itself only
            // logs.
            swipeLayout.getSurfaceView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Start onClick");
                }
            });
        }
    }

    /**
     * button delete clicked
     */
    @Click(R.id.layout_message_delete)
    public void onDeleteClicked(View view) {
        Log.d(TAG, "Start onButtonDeleteItemClicked");
        if (listener != null) {
            // Passes the row's own SwipeLayout on, not the clicked button.
            listener.onClickDelete(swipeLayout);
        }
    }

    /**
     * forward clicked
     */
    @Click(R.id.layout_message_forward)
    public void onForwardClicked(View view) {
        Log.d(TAG, "Start onForwardClicked");
        if (listener != null) {
            // Passes the row's SwipeLayout on, as the delete handler does.
            listener.onClickForward(swipeLayout);
        }
    }

    /**
     * open start
     */
    @Override
    public void onStartOpen(SwipeLayout layout) {
        Log.d(TAG, "Start onStartOpen");
        // リスナー
        if (listener != null) {
            listener.onStartOpen(layout);
        }
    }

    /**
     * opened
     */
    @Override
    public void onOpen(SwipeLayout layout) {
        // The flag becomes true only once the menu has fully opened, not at onStartOpen. A tap
        // during opening therefore still reaches the adapter as a click.
        Log.d(TAG, "Start onOpen");
        // スワイプメニューを開く時
        isSwipeMenuOpen = true;

        // リスナー
        if (listener != null) {
            listener.onOpen(layout);
        }
    }

    /**
     * close start
     */
    @Override
    public void onStartClose(SwipeLayout layout) {
        Log.d(TAG, "Start onStartClose");
        // リスナー
        if (listener != null) {
            listener.onStartClose(layout);
        }
    }

    /**
     * closed
     */
    @Override
    public void onClose(SwipeLayout layout) {
        // The flag drops to false only when the menu is fully closed, so the row still counts as
        // open while it is closing.
        Log.d(TAG, "Start onClose");
        // スワイプメニューを閉じる時
        isSwipeMenuOpen = false;

        // リスナー
        if (listener != null) {
            listener.onClose(layout);
        }
    }

    /**
     * updated
     */
    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        Log.d(TAG, "Start onUpdate");
        // リスナー
        if (listener != null) {
            listener.onUpdate(layout, leftOffset, topOffset);
        }
    }

    /**
     * hand release
     */
    @Override
    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        // The library's onHandRelease callback is forwarded under the name onHandleRelease.
        Log.d(TAG, "Start onHandRelease");
        if (listener != null) {
            listener.onHandleRelease(layout, xvel, yvel);
        }
    }

    /**
     * スワイプメニュー開くチェック
     */
    public boolean isSwipeMenuOpen() {
        // Read by MessageAdapter.clickItem to drop taps on a row whose menu is open.
        return isSwipeMenuOpen;
    }

    /**
     * リスナー
     */
    public interface SwipeItemListener {

        void onStartOpen(final SwipeLayout layout);

        void onOpen(final SwipeLayout layout);

        void onStartClose(final SwipeLayout layout);

        void onClose(final SwipeLayout layout);

        void onUpdate(final SwipeLayout layout, final int leftOffset, final int topOffset);

        void onHandleRelease(final SwipeLayout layout, final float xvel, final float yvel);

        /**
         * Sent when the delete button in the swipe menu is clicked, with this row's SwipeLayout.
         */
        void onClickDelete(final SwipeLayout layout);

        void onClickForward(final SwipeLayout layout);
    }

}
