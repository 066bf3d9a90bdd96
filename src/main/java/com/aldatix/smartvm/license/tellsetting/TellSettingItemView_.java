/*
 * Inflates the row layout into itself and wires the annotated fields and the install-button click
 * once the views exist. Each constructor registers this object with its own OnViewChangedNotifier.
 * onFinishInflate inflates only once, then notifies that notifier, which calls onViewChanged to
 * look up the three views. The static build methods construct the view and call onFinishInflate
 * directly, because rows created in code are not inflated from XML and would otherwise stay empty.
 */
package com.aldatix.smartvm.license.tellsetting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TellSettingItemView_
    extends TellSettingItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * If onFinishInflate is called again, this flag keeps the layout from being inflated a second
     * time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TellSettingItemView_(Context context) {
        super(context);
        init_();
    }

    public TellSettingItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TellSettingItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static TellSettingItemView build(Context context) {
        TellSettingItemView_ instance = new TellSettingItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.tell_setting_item_width_divider, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this instance's own notifier, and restoring the previous one
        // afterwards leaves any notifier in use elsewhere untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TellSettingItemView build(Context context, AttributeSet attrs) {
        TellSettingItemView_ instance = new TellSettingItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TellSettingItemView build(Context context, AttributeSet attrs, int defStyle) {
        TellSettingItemView_ instance = new TellSettingItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        radioButtonAppSet = ((RadioButton) hasViews.findViewById(R.id.radioButton_tell_setting_app));
        textViewAppName = ((TextView) hasViews.findViewById(R.id.textView_tell_setting_app_name));
        buttonAppInstall = ((Button) hasViews.findViewById(R.id.button_tell_app_install));
        // The click listener takes the place of the @Click binding and calls
        // onInstallButtonClicked; the null check allows a layout without the button.
        if (buttonAppInstall!= null) {
            buttonAppInstall.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onInstallButtonClicked(view);
                }

            }
            );
        }
    }

}
