/*
 * Adds one-time layout inflation to ProgressItemView: the first onFinishInflate call fills the
 * view from timeline_progress_layout and then tells its view-changed notifier, and later calls
 * skip that step. The static build methods use the matching constructor and then call
 * onFinishInflate themselves, so views made in code get their children just as views inflated from
 * XML do.
 */
package com.aldatix.smartvm.license.timeline;

import android.content.Context;
import android.util.AttributeSet;

import com.aldatix.smartvm.license.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProgressItemView_ extends ProgressItemView implements HasViews {
    /**
     * Set on the first onFinishInflate call so the child layout is never added twice, even when
     * both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProgressItemView_(Context context) {
        super(context);
        init_();
    }

    public ProgressItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProgressItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * For creating the view in code, where the framework would not call onFinishInflate, so the
     * child layout is inflated here before the view is returned.
     */
    public static ProgressItemView build(Context context) {
        ProgressItemView_ instance_ = new ProgressItemView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.timeline_progress_layout, this);
            // Runs only after the children exist, so listeners on the notifier can look up child
            // views.
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs on every call, including repeated ones that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ProgressItemView build(Context context, AttributeSet attrs) {
        ProgressItemView_ instance_ = new ProgressItemView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static ProgressItemView build(Context context, AttributeSet attrs, int defStyle) {
        ProgressItemView_ instance_ = new ProgressItemView_(context, attrs, defStyle);
        instance_.onFinishInflate();
        return instance_;
    }
}
