package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;
import com.aldatix.smartvm.license.util.MultiLanguageUtil_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultiLanguageView_
    extends MultiLanguageView
    implements HasViews, OnViewChangedListener
{
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MultiLanguageView_(Context context) {
        super(context);
        init_();
    }

    public static MultiLanguageView build(Context context) {
        MultiLanguageView_ instance = new MultiLanguageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.multi_language_view_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        multiLanguageUtil = MultiLanguageUtil_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        radioButtonLanguage = ((RadioButton) hasViews.findViewById(R.id.radioButton_multi_language));
        textViewLanguaage = ((TextView) hasViews.findViewById(R.id.textView_multi_language));
    }

}
