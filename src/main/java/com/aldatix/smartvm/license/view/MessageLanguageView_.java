/*
 * Subclass of MessageLanguageView that inflates the message_language layout into itself, sets its
 * view fields and a click handler, and creates its preferences object. Each constructor runs
 * init_, which registers this instance as a listener on its own notifier. Inflation happens in
 * onFinishInflate, which then fires that notifier, so onViewChanged finds the views and wires the
 * handler only after the layout exists. The build factories call onFinishInflate themselves for
 * instances made in code, where no layout inflater would call it.
 */
package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.preferences.AppPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageLanguageView_
    extends MessageLanguageView
    implements HasViews, OnViewChangedListener
{
    /**
     * Guards onFinishInflate so the layout is inflated and the listener notified at most once,
     * even if the method runs a second time after build.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessageLanguageView_(Context context) {
        super(context);
        init_();
    }

    public MessageLanguageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MessageLanguageView build(Context context) {
        MessageLanguageView_ instance = new MessageLanguageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.message_language, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this instance's notifier is
        // swapped in first and the previous one is put back after, leaving any outer notifier
        // unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        preferences = new AppPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MessageLanguageView build(Context context, AttributeSet attrs) {
        MessageLanguageView_ instance = new MessageLanguageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * A field stays null if its id is missing from the inflated layout, so the click handler is
     * attached only when the text view was found.
     */
    public void onViewChanged(HasViews hasViews) {
        languageLayout = ((LinearLayout) hasViews.findViewById(R.id.layout_message_language));
        languageTextView = ((TextView) hasViews.findViewById(R.id.textView_message_language));
        languageProgress = ((ProgressBar) hasViews.findViewById(R.id.progressBar_language));
        if (languageTextView!= null) {
            languageTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessageLanguageView_.this.languageClicked();
                    }
                });
        }
    }

}
