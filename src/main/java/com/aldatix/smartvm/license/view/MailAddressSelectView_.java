package com.aldatix.smartvm.license.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MailAddressSelectView_
    extends MailAddressSelectView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MailAddressSelectView_(Context context) {
        super(context);
        init_();
    }

    public static MailAddressSelectView build(Context context) {
        MailAddressSelectView_ instance = new MailAddressSelectView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.mail_address_select, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        faceIcon = ((ImageView) hasViews.findViewById(R.id.imageView_face_icon));
        displayName = ((TextView) hasViews.findViewById(R.id.textView_name));
        type = ((TextView) hasViews.findViewById(R.id.textView_type));
        mail = ((TextView) hasViews.findViewById(R.id.textView_mail));
    }

}
