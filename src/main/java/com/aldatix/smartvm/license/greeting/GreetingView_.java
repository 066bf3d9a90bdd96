/*
 * Turns GreetingView into a self-inflating row. Each constructor registers the instance with its
 * own OnViewChangedNotifier and runs RoboGuice injection. onFinishInflate inflates the layout into
 * the view once and notifies, and onViewChanged then looks up the child views and wires the rename
 * and delete clicks. The build factories call onFinishInflate themselves, so views made in code
 * are ready to bind when returned.
 */
package com.aldatix.smartvm.license.greeting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.aldatix.smartvm.license.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GreetingView_
    extends GreetingView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards against inflating the layout twice if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    public GreetingView_(Context context) {
        super(context);
        init_();
    }

    public GreetingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GreetingView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static GreetingView build(Context context) {
        GreetingView_ instance = new GreetingView_(context);
        // A view created in code gets no inflation callback, so it is triggered here to bind the
        // child views.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.greeting_item_swipe_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass call runs after the child fields are assigned.
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is set as the current one only while it registers, and the
        // previous notifier is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Injection runs inside the constructor, before any child view exists.
        injectRoboGuiceDependencies();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static GreetingView build(Context context, AttributeSet attrs) {
        GreetingView_ instance = new GreetingView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static GreetingView build(Context context, AttributeSet attrs, int defStyle) {
        GreetingView_ instance = new GreetingView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is taken from the inflated layout by id; an id missing from the layout leaves
        // its field null.
        radioButton = ((RadioButton) hasViews.findViewById(R.id.radioButton_greeting));
        nameTextView = ((TextView) hasViews.findViewById(R.id.textView_greeting));
        swipeLayout = ((SwipeLayout) hasViews.findViewById(R.id.swipeLayout_greeting));
        swipeMenuLayout = ((LinearLayout) hasViews.findViewById(R.id.layout_greeting_menu));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar_play));
        View view_layout_greeting_rename = hasViews.findViewById(R.id.layout_greeting_rename);
        View view_layout_greeting_delete = hasViews.findViewById(R.id.layout_greeting_delete);
        // The rename and delete handlers are attached only when those views exist in the layout.
        if (view_layout_greeting_rename!= null) {
            view_layout_greeting_rename.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    onClickedRename(view);
                }
            });
        }
        if (view_layout_greeting_delete!= null) {
            view_layout_greeting_delete.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    onClickedDelete(view);
                }
            });
        }
    }

}
