/*
 * Subclass that connects GreetingRecordView to its layout at runtime. The constructor injects the
 * GoogleAnalyticsUtil instance and registers this view for view-change notification;
 * onFinishInflate then inflates greeting_record_view into itself once and fires that notification.
 * onViewChanged looks up the timer text and the two layouts by id, attaches the touch listener
 * that forwards to onTouchStartStop, and only then calls initView, which needs those fields set.
 * build creates an instance from code and runs the same inflation step.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.util.GoogleAnalyticsUtil_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GreetingRecordView_ extends GreetingRecordView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GreetingRecordView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static GreetingRecordView build(Context context, AttributeSet attrs) {
        GreetingRecordView_ instance = new GreetingRecordView_(context, attrs);
        // Code-created views are not inflated by the framework, so build triggers the inflation
        // step itself.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The framework calls onFinishInflate when the view comes from XML, and build calls it
        // directly; the flag limits inflation and notification to the first call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.greeting_record_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped for this instance's own one so the registration below
        // lands on onViewChangedNotifier_; the previous notifier is restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        gaUtil = GoogleAnalyticsUtil_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        timerView = ((TextView) hasViews.findViewById(R.id.timer));
        layoutStart = ((LinearLayout) hasViews.findViewById(R.id.layout_start));
        layoutRecording = ((LinearLayout) hasViews.findViewById(R.id.layout_recording));
        {
            View view_start_stop = hasViews.findViewById(R.id.start_stop);
            // Without a start_stop view no touch listener is attached, so recording can never
            // start.
            if (view_start_stop != null) {
                view_start_stop.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return GreetingRecordView_.this.onTouchStartStop(view, event);
                    }
                });
            }
        }
        // Runs last because initView changes layoutRecording, which is assigned just above.
        initView();
    }
}
