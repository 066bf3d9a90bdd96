/*
 * Concrete row view that inflates timeline_item_swipe_layout into itself, fills the child view
 * fields by id and wires the delete and forward buttons. Each constructor runs init_, which
 * registers this view with its own OnViewChangedNotifier and runs the RoboGuice injection. The
 * build factories then call onFinishInflate, which inflates the layout once and fires the notifier
 * so that onViewChanged fills the fields. MessageAdapter creates rows through build, so the fields
 * are set before bind runs.
 */
package com.aldatix.smartvm.license.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.aldatix.smartvm.license.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageItemView_ extends MessageItemView implements HasViews, OnViewChangedListener {
    /**
     * Guards onFinishInflate so the layout is inflated only once, whether the call comes from
     * build or from the framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessageItemView_(Context context) {
        super(context);
        this.init_();
    }

    public MessageItemView_(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        this.init_();
    }

    public MessageItemView_(Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init_();
    }

    public static MessageItemView build(Context context) {
        MessageItemView_ instance = new MessageItemView_(context);
        // This view is not inflated from XML, so onFinishInflate is called here to add the
        // children and fill the fields before the view is returned.
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            // With this view as the root, the layout's children are added under it.
            // notifyViewChanged then triggers onViewChanged on this view.
            inflate(getContext(), R.layout.timeline_item_swipe_layout, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so that the registration below goes to it. The previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.injectRoboGuiceDependencies();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MessageItemView build(Context context, AttributeSet attrs) {
        MessageItemView_ instance = new MessageItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MessageItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        MessageItemView_ instance = new MessageItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by the same id its @ViewById annotation names. An id absent from
        // the layout leaves the field null.
        this.faceIcon = ((CircleImageView) hasViews.findViewById(R.id.imageView_face_icon));
        this.title = ((TextView) hasViews.findViewById(R.id.textView_title_tile));
        this.message = ((TextView) hasViews.findViewById(R.id.textView_message_message));
        this.messageNew = (ImageView) hasViews.findViewById(R.id.imageView_message_new);
        this.receiveTime = ((TextView) hasViews.findViewById(R.id.textView_title_receive));
        this.swipeLayout = ((SwipeLayout) hasViews.findViewById(R.id.swipeLayout));
        this.swipeRightMenuLayout = ((LinearLayout) hasViews.findViewById(R.id.layout_message_menu_right));
        this.swipeLeftMenuLayout = ((LinearLayout) hasViews.findViewById(R.id.layout_message_menu_left));
        // A button missing from the layout is skipped instead of failing. Both handlers call
        // MessageItemView's methods, which forward to the swipe listener.
        View view_layout_message_delete = hasViews.findViewById(R.id.layout_message_delete);
        if (view_layout_message_delete != null) {
            view_layout_message_delete.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    MessageItemView_.this.onDeleteClicked(view);
                }
            });
        }

        View view_layout_message_forward = hasViews.findViewById(R.id.layout_message_forward);
        if (view_layout_message_forward != null) {
            view_layout_message_forward.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    MessageItemView_.this.onForwardClicked(view);
                }
            });
        }

    }
}
